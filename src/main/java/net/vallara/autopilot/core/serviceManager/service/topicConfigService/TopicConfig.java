/*
 * Holds one topic's configuration: its id, name, limited flag, a JSON object of variations keyed
 * by variation name, and the show-frequency taken from its status. The typed getters find a
 * variation by name, may pick one entry from its "values" array according to the "strategy" node,
 * and read the "value" node. Each logs what it returns and falls back to the caller's default when
 * nothing usable is found. report() uses the frequency type to decide whether to save a
 * VariationRecord and whether to log an AutopilotEvent carrying the extra string as its detail. It
 * crosses processes as a Parcelable, with the JSON sent as text.
 */
package net.vallara.autopilot.core.serviceManager.service.topicConfigService;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import net.vallara.autopilot.core.JsonUtils;
import net.vallara.autopilot.core.MembersImpl;
import net.vallara.autopilot.core.data.topic.config.TopicData;
import net.vallara.autopilot.core.data.topic.record.VariationRecord;
import net.vallara.autopilot.core.data.topic.record.VariationRecordStore;
import net.vallara.autopilot.core.data.topic.status.ShowFrequency;
import net.vallara.autopilot.core.data.topic.status.TopicStatus;
import net.vallara.autopilot.core.resource.Resource;
import net.vallara.autopilot.core.serviceManager.service.eventService.AutopilotEvent;
import net.vallara.autopilot.core.serviceManager.service.eventService.EventService;
import net.vallara.autopilot.utils.DebugLogger;
import net.vallara.autopilot.utils.LocaleUtils;
import net.vallara.autopilot.utils.LogUtils;

public final class TopicConfig implements Parcelable {
    private final String topicId;
    private final String name;
    private final ShowFrequency limitType;
    private final boolean limited;
    private final JsonObject json;
    /**
     * The only mutable field: it is set through setExtra, travels in the parcel, and becomes the
     * event detail in reportEvent, so a non-empty extra makes the reported event persistent.
     */
    private String extra;

    public TopicConfig(TopicData topicData, TopicStatus topicStatus) {
        topicId = topicData.getTopicId();
        name = topicData.getName();
        limited = topicData.isLimited();
        json = topicData.getVariations();
        limitType = topicStatus.getShowFrequency();
    }

    /**
     * Must read in the same order writeToParcel writes; limited is true only when the stored int
     * is exactly 1.
     */
    private TopicConfig(Parcel source) {
        topicId = source.readString();
        name = source.readString();
        limited = source.readInt() == 1;
        // The JSON was written as its string form and is parsed back into an object here.
        json = JsonUtils.parseJsonObject(source.readString());
        limitType = ShowFrequency.deserialize(source.readString());
        extra = source.readString();
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * shouldRecord runs first, deciding from the stored record as it was before this call and
     * possibly saving the new one; its result then decides reporting.
     */
    public void report(EventService eventService, VariationRecordStore variationStore) {
        VariationRecord record = new VariationRecord(topicId, name, limited);
        boolean shouldReport = shouldRecord(variationStore, record);
        reportEvent(eventService, shouldReport);
    }

    // stores the record when it differs from the last one kept for this topic
    private boolean shouldRecord(VariationRecordStore variationStore, VariationRecord record) {
        boolean shouldRecord = false;
        VariationRecord lastVariationRecord = variationStore.getRecord(record.getTopicId());
        // A frequency type not named in the cases leaves shouldRecord false, so nothing is saved.
        switch (limitType.getType()) {
            case ONE_TIME:
            case RTOT_POPUP:
                // Saves when no record exists or the name changed: stored "A" and now "B" saves,
                // while stored "A" and now "A" skips.
                shouldRecord = lastVariationRecord == null || !TextUtils.equals(record.getName(), lastVariationRecord.getName());
                break;
            case LIFE_TIME:
            case ONE_DAY:
                // Once a record exists, either a matching name or a limited topic blocks saving:
                // stored "A" and now "B" saves only when the topic is not limited.
                shouldRecord = lastVariationRecord == null || !(TextUtils.equals(record.getName(), lastVariationRecord.getName()) || record.isLimited());
                break;
        }
        if (shouldRecord) {
            variationStore.saveRecord(record);
        }
        return shouldRecord;
    }

    /**
     * Takes the array stored under the language code inside "langs" and picks one element by
     * strategy; it returns "" when that language has no array.
     */
    private String getLocalizedString(JsonObject values, String localeLanguage) {
        JsonObject langJson = JsonUtils.getJsonObject(values, "langs");
        JsonArray jsonArray = JsonUtils.getJsonArray(langJson, localeLanguage);
        if (jsonArray != null) {
            String strategy = getStrategy(values);
            int index = pickIndex(strategy, jsonArray.size());
            return JsonUtils.asString(jsonArray.get(index));
        }
        return "";
    }

    private void reportEvent(EventService eventService, boolean shouldRecord) {
        boolean reportEvent = false;
        // ONE_TIME always reports, RTOT_POPUP never does, and LIFE_TIME and ONE_DAY report only
        // when a record was just saved.
        switch (limitType.getType()) {
            case ONE_TIME:
                reportEvent = true;
                break;
            case RTOT_POPUP:
                break;
            case LIFE_TIME:
            case ONE_DAY:
                reportEvent = shouldRecord;
                break;
        }
        if (reportEvent) {
            // Uses the fixed label "test" under this topic id, so the event is never local.
            AutopilotEvent.DetailedBuilder builder = AutopilotEvent.detailedBuilder(topicId, "test");
            builder.setDetail(extra);
            eventService.logEvent(builder.build());
        }
    }

    private JsonObject getVariationJson(String variationName) {
        return JsonUtils.getJsonObject(json, variationName);
    }

    /**
     * Unlike getLocalizedString, "language" maps a language code straight to one string, with no
     * array and no strategy.
     */
    private String getLanguageString(JsonObject values, String localLanguage) {
        JsonObject langJson = JsonUtils.getJsonObject(values, "language");
        if (langJson != null) {
            return JsonUtils.getString(langJson, localLanguage);
        }
        return "";
    }

    private String getStrategy(JsonObject values) {
        return JsonUtils.getString(values, "strategy");
    }

    // "random" picks any index below size, everything else the first one
    private int pickIndex(String strategy, int size) {
        // Both "sole" and any unrecognised strategy give 0. With "random", Math.random() is below
        // 1, so for size 3 and a draw of 0.7 the result is (int) 2.1 = 2, always below size, and
        // size 0 gives 0.
        switch (strategy) {
            case "sole":
                return 0;
            case "random":
                return (int) (Math.random() * size);
            default:
                return 0;
        }
    }

    private static void logMissingVariation(Context context, String topicID, String variationName) {
        DebugLogger.log(context, "getVariation error: variation '" + variationName + "' is not found in topic '" + topicID + "'.");
    }

    /**
     * Returns null without logging when the variation is absent, unlike the typed getters, which
     * log and return a default.
     */
    public Resource getResource(Context context, String variationName) {
        JsonObject variationJson = getVariationJson(variationName);
        if (variationJson == null) {
            return null;
        }
        JsonArray jsonArray = JsonUtils.getJsonArray(variationJson, "values");
        if (jsonArray != null) {
            String strategy = getStrategy(variationJson);
            int index = pickIndex(strategy, jsonArray.size());
            // Replaces the variation object only for an in-range index; with an empty array, index
            // 0 is not below 0, so the whole variation object is passed on.
            if (index < jsonArray.size()) {
                variationJson = JsonUtils.toJsonObject(jsonArray.get(index));
            }
        }
        Resource resource = Resource.fromJson(context, topicId, variationJson);
        logValue(topicId, variationName, resource);
        return resource;
    }

    /**
     * Tries "langs" first, then "language", then the "value" node, optionally after picking from
     * "values"; an empty localized result falls through to the value path.
     */
    public String getStringVariation(Context context, String variationName, String defaultValue) {
        JsonObject jsonObject = getVariationJson(variationName);
        if (jsonObject == null) {
            logMissingVariation(context, topicId, variationName);
            return defaultValue;
        } else {
            String value;
            if (jsonObject.has("langs")) {
                value = getLocalizedString(jsonObject, LocaleUtils.getLanguage());
            } else if (jsonObject.has("language")) {
                value = getLanguageString(jsonObject, LocaleUtils.getLanguage());
            } else {
                value = null;
            }
            if (!TextUtils.isEmpty(value)) {
                logValue(topicId, variationName, value);
                return value;
            }

            JsonArray jsonArray = JsonUtils.getJsonArray(jsonObject, "values");
            JsonObject target = jsonObject;
            if (jsonArray != null) {
                String strategy = getStrategy(jsonObject);
                int index = pickIndex(strategy, jsonArray.size());
                target = JsonUtils.toJsonObject(jsonArray.get(index));
            }
            value = JsonUtils.getString(target, "value");
            // A null or empty value returns the default, and the default is what gets logged.
            if (TextUtils.isEmpty(value)) {
                logValue(topicId, variationName, defaultValue);
                return defaultValue;
            }
            logValue(topicId, variationName, value);
            return value;
        }
    }

    /**
     * A missing variation and a missing or non-numeric value both return the default and log the
     * same missing-variation message.
     */
    public double getDoubleVariation(Context context, String variationName, double defaultValue) {
        JsonObject jsonObject = getVariationJson(variationName);
        if (jsonObject == null) {
            logMissingVariation(context, topicId, variationName);
            return defaultValue;
        } else {
            JsonArray jsonArray = JsonUtils.getJsonArray(jsonObject, "values");
            JsonObject target = jsonObject;
            if (jsonArray != null) {
                String strategy = getStrategy(jsonObject);
                int index = pickIndex(strategy, jsonArray.size());
                target = JsonUtils.toJsonObject(jsonArray.get(index));
            }
            Double doubleValue = JsonUtils.getDouble(target, "value");
            if (doubleValue == null) {
                logMissingVariation(context, topicId, variationName);
                return defaultValue;
            }
            logValue(topicId, variationName, doubleValue);
            return doubleValue;
        }
    }

    /**
     * Same lookup as getDoubleVariation, except the "value" node is read as a boolean.
     */
    public boolean getBooleanVariation(Context context, String variationName, boolean defaultValue) {
        JsonObject jsonObject = getVariationJson(variationName);
        if (jsonObject == null) {
            logMissingVariation(context, topicId, variationName);
            return defaultValue;
        } else {
            JsonArray jsonArray = JsonUtils.getJsonArray(jsonObject, "values");
            JsonObject target = jsonObject;
            if (jsonArray != null) {
                String strategy = getStrategy(jsonObject);
                int index = pickIndex(strategy, jsonArray.size());
                target = JsonUtils.toJsonObject(jsonArray.get(index));
            }
            Boolean booleanValue = JsonUtils.getBoolean(target, "value");
            if (booleanValue == null) {
                logMissingVariation(context, topicId, variationName);
                return defaultValue;
            }
            logValue(topicId, variationName, booleanValue);
            return booleanValue;
        }
    }

    /**
     * Always returns a MembersImpl, left empty when the variation or its type map is missing.
     */
    public MembersImpl getMembers(Context context, String variationName) {
        MembersImpl members = new MembersImpl(topicId, variationName);
        JsonObject variationJson = getVariationJson(variationName);
        if (variationJson == null) {
            logMissingVariation(context, topicId, variationName);
            return members;
        }
        JsonObject membersTypeJsonObject = JsonUtils.getJsonObject(variationJson, "members_type");
        if (membersTypeJsonObject == null) {
            // Falls back to "member_type", a string holding JSON text that is parsed into the type
            // map.
            membersTypeJsonObject = JsonUtils.parseJsonObject(JsonUtils.getString(variationJson, "member_type"));
        }
        if (membersTypeJsonObject == null) {
            DebugLogger.log(context, "getVariationToTestNow err occur, topicID:" + topicId + " variationName:" + variationName + " msg: node \"members_type\" is missing");
            return members;
        }
        // With a "values" array, the picked entry holds each member wrapped in an object with its
        // own "value" node; otherwise the "value" string is parsed as JSON with each member stored
        // directly.
        JsonArray jsonArray = JsonUtils.getJsonArray(variationJson, "values");
        if (jsonArray != null) {
            String strategy = getStrategy(variationJson);
            JsonObject jsonObject = JsonUtils.toJsonObject(jsonArray.get(pickIndex(strategy, jsonArray.size())));
            if (jsonObject != null) {
                fillMembers(context, topicId, members, membersTypeJsonObject, jsonObject, true);
            }
        } else {
            JsonObject jsonObject = JsonUtils.parseJsonObject(JsonUtils.getString(variationJson, "value"));
            if (jsonObject != null) {
                fillMembers(context, topicId, members, membersTypeJsonObject, jsonObject, false);
            }
        }
        logValue(topicId, variationName, members);
        return members;
    }

    // reads each member by its declared type; expanded values wrap the member in an object with a "value" node
    private void fillMembers(Context context, String topicId, MembersImpl members, JsonObject membersTypeJsonObject, JsonObject jsonObject, boolean expandDefaultValue) {
        // Only member names declared in the type map are read, so extra keys in the data are
        // ignored, and unknown type names store nothing.
        for (Map.Entry<String, JsonElement> entry : membersTypeJsonObject.entrySet()) {
            String member_type = JsonUtils.asString(entry.getValue());
            JsonObject value = null;
            JsonElement element = null;
            if (expandDefaultValue) {
                value = JsonUtils.getJsonObject(jsonObject, entry.getKey());
                if (value != null) {
                    element = value.get("value");
                }
            } else {
                if (jsonObject != null) {
                    element = jsonObject.get(entry.getKey());
                }
            }
            switch (member_type) {
                case "string":
                    String stringValue = JsonUtils.asString(element);
                    // Empty or missing strings are not stored, so the member stays absent.
                    if (!TextUtils.isEmpty(stringValue)) {
                        members.putString(entry.getKey(), stringValue);
                    }
                    break;
                case "boolean":
                    Boolean booleanValue = JsonUtils.asBoolean(element);
                    if (booleanValue != null) {
                        members.putBoolean(entry.getKey(), booleanValue);
                    }
                    break;
                case "double":
                    Double doubleValue = JsonUtils.asDouble(element);
                    if (doubleValue != null) {
                        members.putDouble(entry.getKey(), doubleValue);
                    }
                    break;
                case "url":
                    Resource resource;
                    // In the wrapped form the whole member object goes to Resource.fromJson, while
                    // the flat form passes the member's string as a URL.
                    if (expandDefaultValue) {
                        resource = Resource.fromJson(context, topicId, value);
                    } else {
                        resource = Resource.fromUrl(context, topicId, JsonUtils.asString(element));
                    }
                    if (resource != null) {
                        members.putResource(entry.getKey(), resource);
                    }
                    break;
            }
        }
    }

    /**
     * Returns the value unchanged after logging it under the "Autopilot-Variation" tag.
     */
    private static <T> T logValue(String topicId, String variationName, T value) {
        LogUtils.log("Autopilot-Variation", "topicID = '" + topicId + "', variationName = '" + variationName + "', value = '" + value + "'");
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.topicId);
        dest.writeString(this.name);
        // Written as an int, 1 or 0, and read back by comparing with 1.
        dest.writeInt(this.limited ? 1 : 0);
        dest.writeString(this.json.toString());
        dest.writeString(this.limitType.serialize());
        // Written last; extra may be null, which Parcel.writeString accepts.
        dest.writeString(this.extra);
    }

    /**
     * Required by the Parcelable contract and rebuilds configs through the private Parcel
     * constructor.
     */
    public static final Creator<TopicConfig> CREATOR = new Creator<TopicConfig>() {
        @Override
        public TopicConfig createFromParcel(Parcel source) {
            return new TopicConfig(source);
        }

        @Override
        public TopicConfig[] newArray(int size) {
            return new TopicConfig[size];
        }
    };
}
