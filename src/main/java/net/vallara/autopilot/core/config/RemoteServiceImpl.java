/*
 * Sends two kinds of asynchronous POST requests through ServerApiTask and maps the replies onto
 * result callbacks. loadWithResult builds a client JSON with optional capacity and scene fields
 * and posts it. A reply becomes an Experiment carrying a timestamp, sampling Targeting, topics and
 * ids, with code 200. loadWithCompletion serializes TopicConfig events with request metadata and
 * reports only a Priority. Both failure handlers report a Priority built from meta_code when
 * present and null otherwise. Endpoints come from ServerUrls, unless remote config is enabled;
 * then they come from preference keys written by LocalConfigServiceImpl.
 */
package net.vallara.autopilot.core.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.autopilot.base.data.Priority;
import app.autopilot.base.data.ProviderType;
import app.autopilot.base.data.ResultType;
import app.autopilot.base.data.TopicConfig;
import app.config.util.AppStateUtils;
import app.config.util.ConfigJsonCodec;
import app.config.util.JsonUtils;
import app.config.util.ServiceError;
import app.config.util.ServerUrls;
import app.engine.model.OptionsReader;
import app.engine.task.ModelTask;
import app.util.Logger;
import app.util.TaskScheduler;
import f.a.a.m.n.config.Experiment;
import f.a.a.m.n.config.KeyValuePair;
import f.a.a.m.n.config.Targeting;
import f.a.a.m.n.placement.Channel;
import f.a.a.m.n.request.Kind;
import f.a.a.m.n.request.RequestKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.vallara.autopilot.connection.HttpRequest;
import net.vallara.autopilot.connection.ServerApiTask;

/**
 * Remote configuration provider that downloads customized configuration.
 */
public class RemoteServiceImpl extends ModelTask
{
    /**
     * Fetch configuration from remote.
     *
     * @param capacity           Not used by this implementation.
     * @param scene              Key/value pairs sent as the request's capacity and scene.
     * @param additional         Options used to build the request.
     * @param completionCallback Callback used to return fetched experiment, or null when network request failed.
     */
    @Override
    public void loadWithResult(ProviderType capacity, List<KeyValuePair> scene, OptionsReader additional, final ResultCallback<Experiment> completionCallback)
    {
        // The capacity argument is ignored. The scene pairs alone produce the request's capacity
        // and scene fields.
        final JsonObject request = buildFetchRequest(scene, additional);

        Logger.debug("AP_Fetch_Request", "Fetch url: " + getFetchUrl() + "\nrequest: \n%s", JsonUtils.toPrettyString(request));

        // getFetchUrl is evaluated again here and in each log call, so preferences are read each
        // time.
        final ServerApiTask fetchTask = new ServerApiTask(getContext(), getFetchUrl(), HttpRequest.HttpMethod.POST, request);
        fetchTask.setResultCallback(
                new ServerApiTask.ResultCallback()
                {

                    @Override
                    public void onSuccess(JsonObject result)
                    {
                        Logger.debug("AP_Fetch_Response", "Success: %s\n%s", getFetchUrl(), JsonUtils.toPrettyString(result));

                        // A null body is reported like an error without a code: no Priority and no
                        // Experiment.
                        if (result != null)
                        {
                            final Long requestTimestamp = JsonUtils.getLong(result, "timestamp");

                            final JsonObject uidsJson = JsonUtils.getJsonObject(result, "uids");

                            final String apId = JsonUtils.getString(uidsJson, "ap_uid");
                            final String deviceId = JsonUtils.getString(uidsJson, "device_id");

                            // Success is always reported with code 200 and no message, whatever
                            // the body contains. The result is delivered before the toast is
                            // scheduled.
                            completionCallback.onResult(
                                    new Priority(200, null),
                                    new Experiment(
                                            requestTimestamp,
                                            parseSample(result),
                                            ConfigJsonCodec.parseTopics(result),
                                            apId,
                                            deviceId
                                    )
                            );

                            // 调试用，如果启用了远程配置，则弹出 Toast 显示 device_id 前两位。
                            if (AppStateUtils.isRemoteEnabled(getContext()))
                            {
                                // Posted through TaskScheduler.runOnMain, and shown only when
                                // remote config is enabled and a device id came back.
                                TaskScheduler.runOnMain(
                                        new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                if (!TextUtils.isEmpty(deviceId)) {
                                                    Toast.makeText(getContext(),
                                                            "device_id前两位为: " + deviceId.substring(0, 2) + "...", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                );
                            }
                        }
                        else
                        {
                            completionCallback.onResult(null, null);
                        }
                    }

                    @Override
                    public void onError(ServiceError error)
                    {
                        // If the error details contain meta_code, it becomes the Priority code
                        // with error_message as its text. A null error or a missing code gives
                        // (null, null).
                        if (error != null)
                        {
                            final Map<String, Object> details = error.getDetails();
                            final Integer errorCode = (Integer) details.get("meta_code");
                            final String errorMessage = (String) details.get("error_message");
                            Logger.debug("AP_Fetch_Response", "Failed: \n%s", error);
                            if (errorCode != null)
                            {
                                completionCallback.onResult(new Priority(errorCode, errorMessage), null);
                                return;
                            }
                        }
                        completionCallback.onResult(null, null);
                    }
                }
        );
        fetchTask.execute();
    }

    private JsonObject buildFetchRequest(final List<KeyValuePair> scene, final OptionsReader additional)
    {
        // Every key goes into capacity, but only non-empty values go into scene. For example,
        // [("a", "x"), ("b", "")] gives capacity ["a", "b"] and scene {"a": "x"}.
        JsonArray capacity = new JsonArray();
        JsonObject jsonScene = new JsonObject();
        for (KeyValuePair keyValuePair : scene)
        {
            String key = keyValuePair.getKey();
            String value = keyValuePair.getValue();
            capacity.add(key);
            if (!TextUtils.isEmpty(value))
            {
                jsonScene.addProperty(key, value);
            }
        }

        JsonObject request = JsonUtils.buildClientJson(getContext(), additional);

        // With an empty scene list, both fields are omitted and the request is just the client
        // JSON.
        if (capacity.size() > 0)
        {
            request.add("capacity", capacity);
            request.add("scene", jsonScene);
        }

        return request;
    }

    private String getFetchUrl()
    {
        // Fetch defaults to the primary server. Submit defaults to the backup server.
        final String apiUrl = ServerUrls.getPrimaryServerUrl() + "/autopilot/v5/get";
        if (AppStateUtils.isRemoteEnabled(getContext()))
        {
            // The stored URL is used only when remote config is enabled. When its key is absent,
            // the default URL is returned.
            return getPreferences().getString("prefs_key_remote_config_download_url", apiUrl);
        }

        return apiUrl;
    }

    /**
     * Submit events to remote.
     *
     * @param reason             Reason for the submit, see {@link ResultType}.
     * @param events             Events to be submit.
     * @param additional         Options used to build the request.
     * @param completionCallback Callback when the submit operation is done.
     */
    @Override
    public void loadWithCompletion(final ResultType reason, List<TopicConfig> events, OptionsReader additional, final CompletionCallback completionCallback)
    {
        // The reason is converted by lifecycleEventName. An empty name omits request_reason from
        // req_meta.
        final JsonObject request = buildSubmitRequest(additional, events, ConfigJsonCodec.lifecycleEventName(reason));

        Logger.debug("AP_Submit_Request", "Submit url: %s\nrequest: \n%s", getSubmitUrl(), JsonUtils.toPrettyString(request));

        final ServerApiTask submitTask = new ServerApiTask(getContext(), getSubmitUrl(), HttpRequest.HttpMethod.POST, request);
        submitTask.setResultCallback(
                new ServerApiTask.ResultCallback()
                {
                    @Override
                    public void onSuccess(JsonObject result)
                    {
                        Logger.debug("AP_Submit_Response", "Success: %s\n%s", getSubmitUrl(), JsonUtils.toPrettyString(result));
                        // Any success is reported as 200. The body is only logged.
                        completionCallback.onDone(new Priority(200, null));
                    }

                    @Override
                    public void onError(ServiceError error)
                    {
                        // Maps errors exactly as the fetch error handler does, but reports through
                        // onDone with only a Priority.
                        if (error != null)
                        {
                            final Map<String, Object> details = error.getDetails();
                            final Integer errorCode = (Integer) details.get("meta_code");
                            final String errorMessage = (String) details.get("error_message");
                            Logger.debug("AP_Submit_Response", "Failed: \n%s", error);
                            if (errorCode != null)
                            {
                                completionCallback.onDone(new Priority(errorCode, errorMessage));
                                return;
                            }
                        }
                        completionCallback.onDone(null);
                    }
                }
        );
        submitTask.execute();
    }

    private JsonObject buildSubmitRequest(final OptionsReader additional, final List<TopicConfig> events, final String requestReason)
    {
        final JsonArray jsonEvents = new JsonArray();
        final JsonObject request = JsonUtils.buildClientJson(getContext(), additional);

        for (TopicConfig event : events)
        {
            jsonEvents.add(eventToJson(event));
        }

        final JsonObject reqMetaObject = new JsonObject();
        if (!TextUtils.isEmpty(requestReason))
        {
            reqMetaObject.addProperty("request_reason", requestReason);
        }
        // Always written, and it equals the number of serialized entries in "events".
        reqMetaObject.addProperty("request_event_count", events.size());

        request.add("req_meta", reqMetaObject);
        request.add("events", jsonEvents);

        return request;
    }

    private String getSubmitUrl()
    {
        final String apiUrl = ServerUrls.getBackupServerUrl() + "/autopilot/v5/submit";
        return AppStateUtils.isRemoteEnabled(getContext()) ? getPreferences().getString("prefs_key_remote_config_upload_url", apiUrl) : apiUrl;
    }

    private SharedPreferences getPreferences()
    {
        return getContext().getSharedPreferences("PREFS_AUTO_PILOT", Context.MODE_PRIVATE);
    }

    private JsonObject eventToJson(TopicConfig event)
    {
        JsonObject json = new JsonObject();

        // "id" carries the uuid and "cid" carries the event id. "name" and "ts" are always
        // written.
        json.addProperty("id", event.getUuid());
        json.addProperty("cid", event.getId());
        json.addProperty("name", event.getName());
        json.addProperty("ts", event.getTimestamp());

        // evt_type is set only for TOPIC and APP kinds. For any other kind it is omitted, and
        // addEventData writes an empty "data" object.
        if (Kind.TOPIC.equals(event.getKind()))
        {
            json.addProperty("evt_type", "topic");
        }
        else if (Kind.APP.equals(event.getKind()))
        {
            json.addProperty("evt_type", "app");
        }

        String sessionId = event.getSessionId();
        if (!TextUtils.isEmpty(sessionId))
        {
            json.addProperty("sid", sessionId);
        }

        // "val" appears only when a weight exists, and "needToFix" appears only when it is true.
        final Double value = event.getWeight();
        if (value != null)
        {
            json.addProperty("val", value);
        }

        if (event.isNeedToFix())
        {
            json.addProperty("needToFix", true);
        }

        addEventData(event, json);

        return json;
    }

    private void addEventData(TopicConfig event, JsonObject json)
    {
        final JsonObject dataJson = new JsonObject();

        final Kind eventKind = event.getKind();
        // For topic events only the first rule is serialized. Empty channel name, topic id or case
        // id strings are skipped by addStringProperty.
        if (Kind.TOPIC.equals(eventKind))
        {
            if (!event.getRules().isEmpty())
            {
                final RequestKey requestKey = event.getRules().get(0);
                addStringProperty(dataJson, "tp_type", ConfigJsonCodec.topicTypeName(requestKey.getChannel()));
                addStringProperty(dataJson, "tp_id", requestKey.getTopicId());
                addStringProperty(dataJson, "ca_id", requestKey.getCaseId());
            }
        }
        else if (Kind.APP.equals(eventKind))
        {
            if (!event.getRules().isEmpty())
            {
                // For example, rules (c1, channel A), (empty, channel B) and (c2, no channel) give
                // cases [c1, c2] and tp_types [A's name]. The two arrays can therefore differ in
                // length.
                List<String> cases = new ArrayList<>();
                List<String> types = new ArrayList<>();
                for (RequestKey requestKey : event.getRules())
                {
                    // Keys without a case id add nothing. "cases" and "tp_types" are omitted when
                    // empty.
                    final String caseId = requestKey.getCaseId();
                    if (!TextUtils.isEmpty(caseId))
                    {
                        cases.add(caseId);
                        final Channel channel = requestKey.getChannel();
                        if (channel != null)
                        {
                            types.add(ConfigJsonCodec.topicTypeName(channel));
                        }
                    }
                }
                if (!cases.isEmpty())
                {
                    dataJson.add("cases", JsonUtils.toJsonArray(cases));
                }
                if (!types.isEmpty())
                {
                    dataJson.add("tp_types", JsonUtils.toJsonArray(types));
                }
            }
        }

        // "data" is always present, even as {}.
        json.add("data", dataJson);
    }

    private void addStringProperty(final JsonObject json, final String key, final String value)
    {
        if (!TextUtils.isEmpty(value))
        {
            json.addProperty(key, value);
        }
    }

    private Targeting parseSample(final JsonObject result)
    {
        // If the body has no "sample" object, the Experiment gets a null Targeting.
        final JsonObject jsonSample = JsonUtils.getJsonObject(result, "sample");
        if (jsonSample == null)
        {
            return null;
        }
        final JsonObject jsonEvent = JsonUtils.getJsonObject(jsonSample, "event");
        Map<String, Targeting.Condition> conditionAppEvents = new HashMap<>();
        Map<String, Targeting.ConditionGroup> conditionTopicEvents = new HashMap<>();
        if (jsonEvent != null)
        {
            final JsonObject jsonAppEvent = JsonUtils.getJsonObject(jsonEvent, "app_event");
            if (jsonAppEvent != null)
            {
                // Each app_event key becomes a Condition keyed and named by that event name.
                for (Map.Entry<String, JsonElement> entry : jsonAppEvent.entrySet())
                {
                    // A missing or non-boolean flag counts as sampled.
                    Boolean sampled = JsonUtils.asBooleanOrNull(entry.getValue());
                    if (sampled == null)
                    {
                        sampled = true;
                    }
                    conditionAppEvents.put(entry.getKey(), new Targeting.Condition(entry.getKey(), sampled));
                }
            }

            // Each topic_event key yields a ConditionGroup. A topic whose value is not an object
            // is still added, with an empty condition map.
            final JsonObject jsonTopicGroups = JsonUtils.getJsonObject(jsonEvent, "topic_event");
            if (jsonTopicGroups != null)
            {
                for (String topic : jsonTopicGroups.keySet())
                {
                    Map<String, Targeting.Condition> conditionTopics = new HashMap<>();
                    final JsonObject jsonTopicGroup = JsonUtils.getJsonObject(jsonTopicGroups, topic);
                    if (jsonTopicGroup != null)
                    {
                        for (String eventName : jsonTopicGroup.keySet())
                        {
                            // A missing or non-boolean flag counts as sampled here too, the same
                            // rule as for app events.
                            Boolean sampled = JsonUtils.getBoolean(jsonTopicGroup, eventName);
                            if (sampled == null)
                            {
                                sampled = true;
                            }
                            conditionTopics.put(eventName, new Targeting.Condition(eventName, sampled));
                        }
                    }
                    conditionTopicEvents.put(topic, new Targeting.ConditionGroup(topic, conditionTopics));
                }
            }
        }

        // The top-level "default" also defaults to true. For example, "sample": {} yields empty
        // maps with sampledByDefault true.
        Boolean sampledByDefault = JsonUtils.getBoolean(jsonSample, "default");
        if (sampledByDefault == null)
            sampledByDefault = true;

        return new Targeting(conditionAppEvents, conditionTopicEvents, sampledByDefault);
    }
}
