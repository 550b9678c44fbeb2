/*
 * Wraps one topic's JSON configuration and answers typed lookups of its variations, each a JSON
 * object in config keyed by variation name. The getters fall back to a default or an empty result
 * when a variation or value is missing. They pick one entry from an optional "values" array
 * through the variation's "strategy" and trace results through logValue. logExposure compares the
 * current group with the last stored exposure and, depending on the frequency type, saves the
 * exposure and sends a "test" event labelled with eventName, so setEventName should be called
 * before it. The instance is Parcelable, with config and frequency carried as strings.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.topicConfig;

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
import net.vallara.autopilot.core.config.Account;
import net.vallara.autopilot.core.config.topic.info.model.TopicInfo;
import net.vallara.autopilot.core.config.topic.exposure.store.ExposureStore;
import net.vallara.autopilot.core.config.topic.exposure.store.TopicExposure;
import net.vallara.autopilot.core.config.topic.data.frequency.Frequency;
import net.vallara.autopilot.core.config.topic.data.frequency.TopicData;
import net.vallara.autopilot.core.resource.Resource;
import net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.AutopilotEvent;
import net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.EventLogger;
import net.vallara.autopilot.utils.DebugLog;
import net.vallara.autopilot.utils.LanguageUtils;
import net.vallara.autopilot.utils.Logs;

public final class TopicConfig implements Parcelable {

    private final String topicId;

    private final String group;

    private final boolean enabled;

    private final JsonObject config;

    private final Frequency frequency;

    /**
     * Set only through setEventName, never by the public constructor; it becomes the label of
     * exposure events, so while it is null those events carry success false.
     */
    private String eventName;

    /**
     * Its id prefixes traced values unless it equals Account.DEFAULT; only the id is parceled.
     */
    private Account account;

    private static void logError(Context context, String topicId, String variationName) {
        Logs.error(context, "getVariation error: variation '" + variationName + "' is not found in topic '" + topicId + "'.");
    }

    /**
     * Fills members from a type map that links each member name to "string", "boolean", "double"
     * or "url". When isMemberNode is true, each member's data is an object holding "value", and a
     * url member is built from that whole object. When it is false, the node maps member names
     * directly to values, and a url is built from the plain string. Members whose converted value
     * is null or an empty string are not put, and unknown type names are skipped.
     */
    private void applyMembers(Context context, String topicId, MembersImpl members, JsonObject membersTypeNode, JsonObject membersOrValueNode, boolean isMemberNode) {
        for (Map.Entry<String, JsonElement> entry : membersTypeNode.entrySet()) {
            String typeString = JsonUtils.asString(entry.getValue());
            JsonObject valueNode = null;
            JsonElement valueItem = null;
            if (isMemberNode) {
                valueNode = JsonUtils.getObject(membersOrValueNode, entry.getKey());
                valueItem = valueNode == null ? null : valueNode.get("value");
            } else {
                // A null node in the flat layout just leaves every value absent, so every member
                // is skipped.
                if (membersOrValueNode != null) {
                    valueItem = membersOrValueNode.get(entry.getKey());
                }
            }
            switch (typeString) {
                case "string":
                    String str = JsonUtils.asString(valueItem);
                    if (!TextUtils.isEmpty(str)) {
                        members.putString(entry.getKey(), str);
                    }
                    break;
                case "boolean":
                    Boolean b = JsonUtils.asBoolean(valueItem);
                    if (b != null) {
                        members.putBoolean(entry.getKey(), b);
                    }
                    break;
                case "double":
                    Double d = JsonUtils.asDouble(valueItem);
                    if (d != null) {
                        members.putDouble(entry.getKey(), d);
                    }
                    break;
                case "url":
                    Resource res;
                    if (isMemberNode)
                        res = Resource.fromJson(context, topicId, valueNode);
                    else
                        res = Resource.fromUrl(context, topicId, JsonUtils.asString(valueItem));

                    if (res != null) {
                        members.putResource(entry.getKey(), res);
                    }
                    break;
            }
        }
    }

    /**
     * 带 "langs" 的 variation 结构示例：
     *    {
     "langs": {
     "fr": [
     "french",
     "français"
     ],
     "en": [
     "english",
     "English"
     ],
     "zh": [
     "汉语",
     "普通话"
     ],
     "jp": [
     "日本語",
     "日语"
     ],
     "es": [
     "espanol",
     "西班牙语"
     ]
     },
     "strategy": "random"
     }
     */

    private String getStrategy(JsonObject jsonObject) {
        String strategy=JsonUtils.getString(jsonObject,"strategy");
        return strategy;

    }

    /**
     * Reads one string for the language from a "language" object, unlike getLangsValue, which
     * picks among several strings under "langs"; returns "" only when the "language" object is
     * absent.
     */
    private String getLanguageValue(JsonObject jsonObject, String language) {
        String ret = "";
        // 查找当前语言环境的值
        JsonObject langsObject = JsonUtils.getObject(jsonObject, "language");
        if (langsObject != null) {
            ret = JsonUtils.getString(langsObject, language);
        }
        return ret;
    }

    private String getLangsValue(JsonObject jsonObject, String language) {
        String ret = "";
        // 查找当前语言环境的值
        JsonArray langsArray = JsonUtils.getArray(JsonUtils.getObject(jsonObject, "langs"), language);
        if (langsArray != null && langsArray.size() > 0) {
            String strategy = getStrategy(jsonObject);
            int index = pickIndex(strategy, langsArray.size());
            ret = JsonUtils.asString(langsArray.get(index));
        }
        return ret;
    }
    /**
     * Maps the strategy to an index in [0, size). "sole" gives 0, and "random" gives
     * floor(Math.random() * size), so 0.7 with size 3 gives 2. Any other strategy name also gives
     * 0. For size 0 the result is 0 too, which is not a valid element index.
     */
    private int pickIndex(String strategy, int size) {

        int returnIndex=0;
        switch (strategy) {
            case "sole":
                returnIndex= 0;
                break;
            case "random":
                returnIndex= (int) (Math.random() * size);
        }
        return returnIndex;

    }

    private JsonObject getVariationObject(String variationName) {
        return JsonUtils.getObject(config, variationName);
    }

    /**
     * Prints a debug trace and returns the value unchanged, so callers can pass results straight
     * through; the account id is added only for a non-default account.
     */
    private static <T> T logValue(Account account, String topicId, String variationName, T value) {
        StringBuilder stringBuilder = new StringBuilder();
        if (!Account.DEFAULT.equals(account)) {
            stringBuilder.append("accountId = '").append(account.getId()).append("', ");
        }

        DebugLog.print("Autopilot-Variation",stringBuilder + "mTopicId = '" + topicId + "', variationName = '" + variationName + "', value = '" + value + "'");
        return value;
    }

    /**
     * Missing variations and missing "value" fields both fall back to defaultValue and log an
     * error. If a non-empty "values" array exists, one element is picked by strategy. Otherwise
     * "value" is read from the variation object itself.
     */
    public boolean getBoolean(Context context, String variationName, boolean defaultValue) {
        JsonObject variationObject = getVariationObject(variationName);
        Boolean value;
        if (variationObject == null) {
            logError(context, topicId, variationName);
            value = defaultValue;
        } else {
            JsonArray values = JsonUtils.getArray(variationObject, "values");
            // With a non-empty "values" array, one element picked by strategy supplies "value";
            // otherwise "value" is read from the variation object itself.
            JsonObject item = (values != null && values.size() > 0) ? JsonUtils.asObject(values.get(pickIndex(getStrategy(variationObject),values.size()))) : variationObject;
            value = JsonUtils.getBoolean(item, "value");
            if (value == null) {
                logError(context, topicId, variationName);
                value = defaultValue;
            } else {
                logValue(account, topicId, variationName, value);
            }
        }

        return value;
    }

    /**
     * Follows the same lookup as getBoolean; because the default is a primitive, the boxed value
     * is never null when it is unboxed on return.
     */
    public double getDouble(Context context, String variationName, double defaultValue) {
        JsonObject variationObject = getVariationObject(variationName);
        Double value;
        if (variationObject == null) {
            logError(context, topicId, variationName);
            value = defaultValue;
        } else {
            JsonArray values = JsonUtils.getArray(variationObject, "values");
            JsonObject item = (values != null && values.size() > 0) ? JsonUtils.asObject(values.get(pickIndex(getStrategy(variationObject),values.size()))) : variationObject;
            value = JsonUtils.getDouble(item, "value");
            if (value == null) {
                logError(context, topicId, variationName);
                value = defaultValue;
            } else {
                logValue(account, topicId, variationName, value);
            }
        }

        return value;
    }

    /**
     * Unlike the other getters, this returns null without logging an error when the variation is
     * missing, and otherwise returns whatever Resource.fromJson produces.
     */
    public Resource getResource(Context context, String variationName) {
        JsonObject variationObject = getVariationObject(variationName);
        if (variationObject == null) {
            return null;
        }
        JsonArray values = JsonUtils.getArray(variationObject, "values");
        if (values != null) {
            JsonObject	values_obj=null;
            int pickIndex = pickIndex(getStrategy(variationObject), values.size());
            // Covers an empty "values" array: pickIndex returns 0 for size 0, so 0 < 0 fails and
            // the variation object itself is used.
            if (pickIndex < values.size()) {
                values_obj = JsonUtils.asObject(values.get(pickIndex));
                variationObject = values_obj;
            }
        }
        Resource res = Resource.fromJson(context, topicId, variationObject);
        Resource value = logValue(account, topicId, variationName, res);
        return value;
    }


    /**
     * Always returns a MembersImpl for this topic and variation; it stays empty when the variation
     * or its type map is missing, so callers need not check for null.
     */
    public MembersImpl getMembers(Context context, String variationName) {
        MembersImpl members = new MembersImpl(topicId, variationName);
        JsonObject variationObject = getVariationObject(variationName);
        if (null == variationObject) {
            logError(context, topicId, variationName);
            return members;
        } else {
            JsonObject membersTypeNode = JsonUtils.getObject(variationObject, "members_type");
            // Older configs keep the type map as a JSON string under "member_type", which is
            // parsed here into the same object form.
            if (null == membersTypeNode) {
                String obsoleteJson = JsonUtils.getString(variationObject, "member_type");
                membersTypeNode = JsonUtils.parseObject(obsoleteJson);
                if (membersTypeNode == null) {
                    String msg = "getVariationToTestNow err occur, topicID:" + topicId + " variationName:" + variationName
                            + " msg: node \"members_type\" is missing";
                    Logs.error(context, msg);
                    return members;
                }
            }

            JsonArray values = JsonUtils.getArray(variationObject, "values");
            // Each element of "values" is a member-node object, mapping each name to {"value":
            // ...}, so applyMembers runs in member-node mode.
            if (values != null && values.size() > 0) {
                int pickIndex = pickIndex(getStrategy(variationObject), values.size());
                JsonObject one_value_node = JsonUtils.asObject(values.get(pickIndex));
                if (one_value_node != null) {
                    applyMembers(context, topicId, members, membersTypeNode, one_value_node, true);
                }
            } else {
                // Without a non-empty "values" array, "value" is a JSON string. It is parsed and
                // then applied in the flat key→value layout.
                String topicValueJson = JsonUtils.getString(variationObject, "value");
                JsonObject one_value_node = JsonUtils.parseObject(topicValueJson);
                if (one_value_node != null) {
                    applyMembers(context, topicId, members, membersTypeNode, one_value_node, false);
                }
            }
        }

        return logValue(account, topicId, variationName, members);
    }

    public String getString(Context context, String variationName, String defaultValue) {
        String value = null;
        JsonObject variationObject = getVariationObject(variationName);
        if (variationObject == null) {
            logError(context, topicId, variationName);
            value = defaultValue;
        } else {
            // 不是所有的variationName配置都有，分情况
           if (variationObject.has("langs")){
                value = getLangsValue(variationObject, LanguageUtils.getLanguage());
            }else  if (variationObject.has("language")){
                value = getLanguageValue(variationObject, LanguageUtils.getLanguage());
            }
            if (!TextUtils.isEmpty(value)) {
                logValue(account, topicId, variationName, value);
                return value;
            }
            // default ，value
            JsonArray values = JsonUtils.getArray(variationObject, "values");
            JsonObject item = (values != null && values.size() > 0) ? JsonUtils.asObject(values.get(pickIndex(getStrategy(variationObject),values.size()))) : variationObject;
            value = JsonUtils.getString(item, "value");
            // Unlike getBoolean and getDouble, a missing or empty "value" here yields the default
            // without logging an error.
            if (TextUtils.isEmpty(value)) {
                value = defaultValue;
            }

            logValue(account, topicId, variationName, value);
        }

        return value;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    /**
     * shouldRecord updates the store before sendEvent decides whether to send, so the store is
     * written before any event is logged.
     */
    public void logExposure(EventLogger eventLogger, ExposureStore store) {
        TopicExposure exposure = new TopicExposure(topicId, group, enabled);
        boolean shouldRecord = shouldRecord(store, exposure);
        sendEvent(eventLogger, shouldRecord);
    }

    private boolean shouldRecord(ExposureStore store, TopicExposure exposure) {
        TopicExposure last = store.getLast(exposure.getTopicId());
        boolean shouldRecord = false;
        switch (frequency.getType()) {
            case LIFE_TIME:
            case ONE_DAY:
                // Because && binds tighter than ||, this records when there is no earlier
                // exposure, or when the group changed and the topic is disabled. For example, last
                // group "A", current group "B" and enabled true give false.
                shouldRecord = last == null || !TextUtils.equals(exposure.getGroup(), last.getGroup()) && !exposure.isEnabled();
                break;
            case ONE_TIME:
            case RTOT_POPUP:
                // Records on the first exposure, or whenever the group differs from the last
                // stored group, whatever the enabled flag.
                shouldRecord = last == null || !TextUtils.equals(exposure.getGroup(), last.getGroup());
                break;
        }
        // Only a recorded exposure becomes the new last one; otherwise the stored exposure stays
        // as it was.
        if (shouldRecord) {
            store.save(exposure);
        }
        return shouldRecord;
    }

    private void sendEvent(EventLogger eventLogger, boolean shouldRecord) {
        boolean shouldSend = false;
        // ONE_TIME sends on every call whether or not the exposure was recorded, while RTOT_POPUP
        // never sends even though its exposure may already have been saved.
        switch (frequency.getType()) {
            case LIFE_TIME:
                shouldSend = shouldRecord;
                break;
            case ONE_DAY:
                shouldSend = shouldRecord;
                break;
            case ONE_TIME:
                shouldSend = true;
                break;
            case RTOT_POPUP:
                return;
        }
        if (shouldSend) {
            // The event's category is the topic id and its action is "test"; withCategory sets the
            // label to eventName, which also decides the event's success flag.
            AutopilotEvent.PropertyEventBuilder builder = AutopilotEvent.ofProperties(topicId, "test");
            builder.withCategory(eventName);
            eventLogger.log(builder.build());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(topicId);
        dest.writeString(group);
        dest.writeInt(enabled ? 1 : 0);
        // config is sent as JSON text and re-parsed on the receiving side, and frequency uses its
        // own serialize/parse pair; the Parcel constructor must read the fields in this order.
        dest.writeString(config.toString());
        dest.writeString(frequency.serialize());
        dest.writeString(eventName);
        dest.writeString(account.getId());
    }

    /**
     * Takes the id, group, enabled flag and config from the topic info, and only the frequency
     * from the topic data.
     */
    public TopicConfig(Account account, TopicInfo topicInfo, TopicData topicData) {
        this.topicId = topicInfo.getTopicId();
        this.group = topicInfo.getGroup();
        this.enabled = topicInfo.isEnabled();
        this.config = topicInfo.getConfig();
        this.frequency = topicData.getFrequency();
        this.account = account;
    }

    private TopicConfig(Parcel in) {
        topicId = in.readString();
        group = in.readString();
        enabled = in.readInt() == 1;
        config = JsonUtils.parseObject(in.readString());
        frequency = Frequency.parse(in.readString());
        eventName = in.readString();
        // Rebuilds the account from the id written by writeToParcel.
        account = Account.fromString(in.readString());
    }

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
