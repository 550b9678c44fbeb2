/*
 * Loads a default configuration JSON from the app's assets and turns it into a ConfigResponse. The
 * file is named by manifest meta-data. onCreate must run first, because it captures the context,
 * the file name and the test-environment flag that getStore needs for loading. Each getStore call
 * reloads the file. It writes the remote URLs (only when remote config is enabled) and the session
 * end delay into the "PREFS_AUTO_PILOT" preferences as side effects. It then builds the response
 * from the parse helpers. Local test sets nest: groups hold test sets, test sets hold placements
 * and audience criteria, and criteria hold operations made of typed case values.
 */
package net.vallara.autopilot.core.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import app.config.util.AppStateUtils;
import app.config.util.ConfigJsonCodec;
import app.config.util.JsonUtils;
import app.engine.task.StoreProvider;
import app.util.Logger;
import f.a.a.m.n.config.AppConfig;
import f.a.a.m.n.config.ConfigGroup;
import f.a.a.m.n.config.ConfigHolder;
import f.a.a.m.n.config.ConfigItem;
import f.a.a.m.n.config.ConfigResponse;
import f.a.a.m.n.config.Settings2;
import f.a.a.m.n.placement.Placement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Local configuration store provider.
 */
public class LocalConfigServiceImpl extends StoreProvider
{
    /**
     * Context.
     */
    private Context mContext;

    /**
     * Local config file name.
     */
    private String mConfigFileName;

    /**
     * Local test environment.
     */
    private boolean mLocalTestEnvironment = false;

    /**
     * Initialize local config store.
     *
     * @return Whether configuration is successfully initialized.
     */
    @Override
    public boolean onCreate()
    {
        // Cached for loadDefaultConfig, which reads assets through mContext rather than calling
        // getContext() again.
        mContext = getContext();

        // The meta-data key names the asset file that getStore loads. If it is missing or empty,
        // onCreate returns false before the test flag is read, so mLocalTestEnvironment keeps its
        // false default.
        mConfigFileName = AppStateUtils.getMetaData(getContext()).getString("net.vallara.autopilot.SDKConfigFileName");
        if (TextUtils.isEmpty(mConfigFileName))
        {
            Logger.wtf("AP_LocalConfigServiceImpl" + "net.vallara.autopilot.SDKConfigFileName is not defined in AndroidManifest.xml");
            return false;
        }

        // Passed to readEncryptedJsonFromAssets when the file is loaded. A missing key means
        // false.
        mLocalTestEnvironment = AppStateUtils.getMetaData(getContext()).getBoolean("net.vallara.autopilot.IsTestEnvironment", false);

        return true;
    }

    /**
     * Returns a local configuration store.
     */
    @Override
    public ConfigResponse getStore()
    {
        // Read from assets on every call. Nothing is cached between calls, so the preference side
        // effects below also repeat each time.
        final JsonObject defaultConfig = loadDefaultConfig(mConfigFileName);
        // Handles default configuration loading failure.
        if (defaultConfig == null)
        {
            // On load failure every field is null except the two lists, which are empty, and no
            // preferences are written.
            return new ConfigResponse(null, null, null,
                    null, Collections.<String>emptyList(), null, Collections.emptyList()
            );
        }

        // Save remote configuration URL if need.
        if (AppStateUtils.isRemoteEnabled(getContext()))
        {
            // The two URLs stored here are the keys that RemoteServiceImpl.getFetchUrl and
            // getSubmitUrl read when remote config is enabled.
            saveRemoteConfigUrls(defaultConfig);
        }

        final Integer autoPilotId = JsonUtils.getInt(defaultConfig, "autopilot_id");
        final String jsonId = JsonUtils.getString(defaultConfig, "json_id");

        // Runs whether or not remote config is enabled, so the stored delay always reflects the
        // current file.
        saveSessionEndDelay(defaultConfig);

        // Argument order is: autopilot id, json id, trigger intervals, audience properties, app
        // events, local test sets (null when either test-set object is absent), and topics.
        return new ConfigResponse(autoPilotId, jsonId, parseTriggerConfig(defaultConfig),
                parseCustomAudience(defaultConfig), parseAppEvents(defaultConfig), parseLocalTestSets(defaultConfig), ConfigJsonCodec.parseTopics(defaultConfig));
    }

    /**
     * Parse ID list, filter out empty string, and then return the result.
     *
     * @param ids ID list.
     * @return List of non-empty ids.
     */
    private List<String> parseStringList(final JsonArray ids)
    {
        // Keeps order and drops empty entries. For example, ["a", "", "b"] yields ["a", "b"].
        List<String> result = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++)
        {
            final String id = JsonUtils.getStringAt(ids, i);
            if (!TextUtils.isEmpty(id))
            {
                result.add(id);
            }
        }
        return result;
    }

    private Settings2.Variant parseTestSetGroup(final String groupName, final JsonObject testSetsObject, final JsonArray orderList)
    {
        // Keyed by test set name. Values that are not JSON objects are skipped. The order list
        // comes from local_testsets_order and is not checked against these keys.
        final HashMap<String, Settings2.Segment> testSets = new HashMap<>();

        for (Map.Entry<String, JsonElement> testSet : testSetsObject.entrySet())
        {
            final JsonObject testSetObject = JsonUtils.asJsonObjectOrNull(testSet.getValue());
            if (testSetObject != null)
            {
                testSets.put(testSet.getKey(), parseTestSet(groupName, testSet.getKey(), testSetObject));
            }
        }

        return new Settings2.Variant(groupName, testSets, parseStringList(orderList));
    }

    private Settings2.Sections.SettingValue.TypedValue parseCaseValue(final JsonObject caseValueObject)
    {
        final Settings2.Sections.Option operator = parseOperator(JsonUtils.getString(caseValueObject, "op"));
        final Object value;

        // A missing "value" falls back to an empty string primitive. Any exception while reading
        // is swallowed, and that same fallback is kept.
        JsonElement element = new JsonPrimitive("");
        try
        {
            element = caseValueObject.has("value") ? caseValueObject.get("value") : element;
        }
        catch (final Exception ignore)
        {

        }

        // Array elements are each converted with asStringOrEmpty. For example, ["a", 3] becomes a
        // list of two strings.
        if (element.isJsonArray())
        {
            List<String> stringList = new ArrayList<>();
            final JsonArray array = element.getAsJsonArray();
            for (JsonElement arrayElement : array)
            {
                stringList.add(JsonUtils.asStringOrEmpty(arrayElement));
            }
            value = stringList;
        }
        else
        {
            //noinspection IfCanBeSwitch
            if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString())
            {
                value = JsonUtils.asStringOrEmpty(element);
            }
            else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber())
            {
                // Numbers are read as Integer. If asIntOrNull yields null, the value becomes 0.
                final Integer number = JsonUtils.asIntOrNull(element);
                value = number == null ? 0 : number;
            }
            else
            {
                // Every other shape, such as an object, a boolean or JSON null, becomes an empty
                // string.
                value = "";
            }
        }

        return new Settings2.Sections.SettingValue.TypedValue(operator, value);
    }

    private Settings2.Sections.SettingValue parseOperation(final String topic, final JsonObject operationObject)
    {
        // "operation" selects AND or OR through parseLogicType. A missing "values" array gives an
        // empty case list. Entries that are not objects are parsed as an empty object.
        final String jsonOperator = JsonUtils.getString(operationObject, "operation");
        final JsonArray caseValues = JsonUtils.getJsonArray(operationObject, "values");

        final JsonArray finalCaseValues = caseValues == null ? new JsonArray() : caseValues;
        final List<Settings2.Sections.SettingValue.TypedValue> testCases = new ArrayList<>();
        for (final JsonElement caseValue : finalCaseValues)
        {
            final JsonObject caseValueObject = JsonUtils.asJsonObjectOrNull(caseValue);
            testCases.add(parseCaseValue(caseValueObject != null ? caseValueObject : new JsonObject()));
        }

        return new Settings2.Sections.SettingValue(topic, parseLogicType(jsonOperator), testCases);
    }

    private Settings2.Sections parseAudience(final JsonObject critiria)
    {
        // Each key of the audience object is a topic. A non-object value is replaced by an empty
        // object, so the topic still gets an entry.
        Map<String, Settings2.Sections.SettingValue> audiences = new HashMap<>();

        for (Map.Entry<String, JsonElement> audienceSet : critiria.entrySet())
        {
            final JsonObject audienceSetObject = JsonUtils.asJsonObjectOrNull(audienceSet.getValue());
            final String topic = audienceSet.getKey();

            audiences.put(topic, parseOperation(topic, audienceSetObject != null ? audienceSetObject : new JsonObject()));
        }

        return new Settings2.Sections(audiences);
    }

    private Settings2.Sections.Option parseOperator(final String jsonOperator)
    {
        // Two-letter codes map to comparison options. Any unrecognized code, including "eq", falls
        // through to EQUAL.
        switch (jsonOperator)
        {
            case "ne":
                return Settings2.Sections.Option.NOT_EQUAL;
            case "in":
                return Settings2.Sections.Option.IN;
            case "ni":
                return Settings2.Sections.Option.NOT_IN;
            case "lt":
                return Settings2.Sections.Option.LESS_THAN;
            case "gt":
                return Settings2.Sections.Option.GREATER_THAN;
            case "le":
                return Settings2.Sections.Option.LESS_OR_EQUAL;
            case "ge":
                return Settings2.Sections.Option.GREATER_OR_EQUAL;
            default:
                return Settings2.Sections.Option.EQUAL;
        }
    }

    /**
     * Each element of custom_audience_properties becomes a ConfigItem keyed by "field". An
     * unrecognized content_type becomes STRING. Select values with an empty "key" are dropped. A
     * missing array yields an empty group.
     */
    private ConfigGroup parseCustomAudience(final JsonObject defaultConfig)
    {
        List<ConfigItem> items = new ArrayList<>();
        final JsonArray jsonProperties = JsonUtils.getJsonArray(defaultConfig, "custom_audience_properties");
        if (jsonProperties != null)
        {
            for (final JsonElement jsonArrayElement : jsonProperties)
            {
                final JsonObject jsonElement = JsonUtils.asJsonObjectOrNull(jsonArrayElement);
                final String key = JsonUtils.getString(jsonElement, "field");
                ConfigItem.Type type;
                switch (JsonUtils.getString(jsonElement, "content_type"))
                {
                    case "boolean":
                        type = ConfigItem.Type.BOOLEAN;
                        break;
                    case "level":
                        type = ConfigItem.Type.LEVEL;
                        break;
                    case "number":
                        type = ConfigItem.Type.NUMBER;
                        break;
                    default:
                        type = ConfigItem.Type.STRING;
                }
                final JsonArray jsonSelect = JsonUtils.getJsonArray(jsonElement, "select_value");
                List<ConfigItem.Item> select = new ArrayList<>();
                if (jsonSelect != null)
                {
                    for (JsonElement selectElement : jsonSelect)
                    {
                        String selectValue = JsonUtils.getString(JsonUtils.asJsonObjectOrNull(selectElement), "key");
                        if (!TextUtils.isEmpty(selectValue))
                        {
                            select.add(new ConfigItem.Item(selectValue));
                        }
                    }
                }
                items.add(new ConfigItem(key, type, select));
            }
        }

        return new ConfigGroup(items);
    }

    private ConfigHolder parseTriggerConfig(final JsonObject defaultConfig)
    {
        // Reads the nested app_meta.remote_config_trigger_interval_secs object. The three Integer
        // intervals are passed through as returned by getInt, without defaults.
        final JsonObject appMeta = JsonUtils.getJsonObject(defaultConfig, "app_meta");
        final JsonObject remoteTriggerIntervals = JsonUtils.getJsonObject(appMeta, "remote_config_trigger_interval_secs");

        AppConfig appConfig = new AppConfig(JsonUtils.getInt(remoteTriggerIntervals, "cus_audience"), JsonUtils.getInt(remoteTriggerIntervals, "connectivity"),
                JsonUtils.getInt(remoteTriggerIntervals, "timer"));
        return new ConfigHolder(appConfig);
    }

    private JsonObject loadDefaultConfig(final String filename)
    {
        // Reading and decrypting are delegated to JsonUtils, and the test-environment flag from
        // onCreate is passed along.
        final JsonObject defaultConfig = JsonUtils.readEncryptedJsonFromAssets(mContext, filename, mLocalTestEnvironment);
        if (defaultConfig == null)
        {
            Logger.wtf("AP_LocalConfigServiceImpl" + "defaultConfig config parse failed!");
            return null;
        }

        return defaultConfig;
    }

    private void saveRemoteConfigUrls(final JsonObject defaultConfig)
    {
        // An empty or missing URL removes its key rather than storing an empty value. The fetch
        // and submit URL readers in RemoteServiceImpl then fall back to their built-in defaults.
        final String downloadUrl = JsonUtils.getString(defaultConfig, "integration_get_url");
        final String submitUrl = JsonUtils.getString(defaultConfig, "integration_submit_url");

        SharedPreferences.Editor editor = getPreferences().edit();

        if (TextUtils.isEmpty(downloadUrl))
        {
            editor.remove("prefs_key_remote_config_download_url");
        }
        else
        {
            editor.putString("prefs_key_remote_config_download_url", downloadUrl);
        }

        if (TextUtils.isEmpty(submitUrl))
        {
            editor.remove("prefs_key_remote_config_upload_url");
        }
        else
        {
            editor.putString("prefs_key_remote_config_upload_url", submitUrl);
        }

        // Both URL changes go through one editor and are written together by a single apply.
        editor.apply();
    }

    /**
     * Saves the session end delay from the app meta, or removes it when it is absent.
     *
     * @param defaultConfig Local default config file.
     */
    private void saveSessionEndDelay(final JsonObject defaultConfig)
    {
        final JsonObject appMeta = JsonUtils.getJsonObject(defaultConfig, "app_meta");
        // For example, app_meta {"session_end_delay": 30} stores 30. If the key is absent, any
        // previously stored delay is removed.
        Integer appSessionEndDelay = JsonUtils.getInt(appMeta, "session_end_delay");
        if (appSessionEndDelay != null)
        {
            getPreferences().edit().putInt("prefs_key_session_end_delay", appSessionEndDelay).apply();
        }
        else
        {
            getPreferences().edit().remove("prefs_key_session_end_delay").apply();
        }
    }

    private List<String> parseAppEvents(final JsonObject defaultConfig)
    {
        // One entry is added per app_events element, taken from its "name". Unlike
        // parseStringList, no emptiness filter is applied here.
        final List<String> events = new ArrayList<>();

        final JsonArray appEvents = JsonUtils.getJsonArray(defaultConfig, "app_events");

        if (appEvents != null)
        {
            for (JsonElement jsonElement : appEvents)
            {
                events.add(JsonUtils.getString(JsonUtils.asJsonObjectOrNull(jsonElement), "name"));
            }
        }

        return events;
    }

    private Settings2 parseLocalTestSets(final JsonObject config)
    {
        // Both local_testsets and local_testsets_order are required. If either is missing, no test
        // sets are returned.
        final JsonObject localTestSetsObject = JsonUtils.getJsonObject(config, "local_testsets");
        if (localTestSetsObject == null)
        {
            return null;
        }

        final JsonObject localTestSetOrders = JsonUtils.getJsonObject(config, "local_testsets_order");
        if (localTestSetOrders == null)
        {
            return null;
        }

        final Map<String, Settings2.Variant> localTestSetGroups = new HashMap<>();
        // A group is kept only if its value is an object and the order object has an array under
        // the same name. For example, groups g1 and g2 with order {"g1": [...]} yield only g1.
        for (Map.Entry<String, JsonElement> localTestSetGroup : localTestSetsObject.entrySet())
        {
            final String groupName = localTestSetGroup.getKey();
            final JsonObject localTestSetGroupObject = JsonUtils.asJsonObjectOrNull(localTestSetGroup.getValue());
            if (localTestSetGroupObject == null)
            {
                continue;
            }

            final JsonArray testSetOrderList = JsonUtils.getJsonArray(localTestSetOrders, groupName);
            if (testSetOrderList == null)
            {
                continue;
            }

            localTestSetGroups.put(groupName, parseTestSetGroup(groupName, localTestSetGroupObject, testSetOrderList));
        }

        return new Settings2(localTestSetGroups);
    }

    private Settings2.Segment parseTestSet(final String groupName, final String testName, final JsonObject testSetObject)
    {
        // A missing "cases" array is treated as empty. Each object case becomes a Placement
        // through ConfigJsonCodec.parseTopic with the group name, and non-object cases are
        // skipped.
        final JsonArray testCases = JsonUtils.getJsonArray(testSetObject, "cases");
        final JsonArray finalTestCases = (testCases == null) ? new JsonArray() : testCases;
        final List<Placement> placements = new ArrayList<>();
        for (JsonElement testCaseElement : finalTestCases)
        {
            final JsonObject testCase = JsonUtils.asJsonObjectOrNull(testCaseElement);
            if (testCase != null)
            {
                placements.add(ConfigJsonCodec.parseTopic(groupName, testCase));
            }
        }

        // A missing max_test_user_ratio becomes 0. A missing audience becomes an empty criteria
        // object, which yields Sections with an empty map.
        final Integer optOutRatio = JsonUtils.getInt(testSetObject, "max_test_user_ratio");
        final JsonObject criteriaObject = JsonUtils.getJsonObject(testSetObject, "audience");
        final JsonObject critiria = criteriaObject == null ? new JsonObject() : criteriaObject;

        return new Settings2.Segment(testName, optOutRatio == null ? 0 : optOutRatio, placements, parseAudience(critiria));
    }

    private Settings2.Sections.Mode parseLogicType(final String jsonMode)
    {
        // Only the exact string "or" selects OR. Anything else, including null or "OR", gives AND.
        Settings2.Sections.Mode mode = Settings2.Sections.Mode.AND;
        if ("or".equals(jsonMode))
        {
            mode = Settings2.Sections.Mode.OR;
        }
        return mode;
    }

    /**
     * Returns shared preferences.
     */
    private SharedPreferences getPreferences()
    {
        // This is the same preferences file that RemoteServiceImpl reads, which is how the URLs
        // saved here reach its requests.
        return getContext().getSharedPreferences("PREFS_AUTO_PILOT", Context.MODE_PRIVATE);
    }
}
