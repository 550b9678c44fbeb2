/*
 * Converts the autopilot config model to and from JSON text: topic configs and their rules, topic
 * values with typed candidates, resource values, event targeting, scoring params, custom audience
 * items, option entries and user property groups. Most types have a serialize/parse pair that use
 * the same keys, so a stored string can be read back into an equal model. Nested structures such
 * as event conditions and option entries are stored as JSON strings inside JSON, so their parsers
 * parse each string value again with JsonUtils.parseJsonObject. Server payloads flow from
 * parseTopics through parseTopic, parseTopicValueList and parseTopicValue into Placement objects.
 * Every method is static and the class holds no fields, so calls share no state and may come in
 * any order.
 */
package app.config.util;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.autopilot.base.data.ResultType;
import app.autopilot.base.data.TopicConfig;
import f.a.a.m.n.config.ConfigItem;
import f.a.a.m.n.config.ConfigItem.ContentType;
import f.a.a.m.n.config.Targeting;
import app.engine.model.KeyedGroup;
import app.engine.model.NamedSet;
import app.engine.model.OptionsReader;
import app.engine.model.OptionsStore;
import f.a.a.m.n.placement.Channel;
import f.a.a.m.n.placement.Placement;
import f.a.a.m.n.placement.Score;
import f.a.a.m.n.placement.Scoring;
import f.a.a.m.n.placement.Status;
import f.a.a.m.n.request.Kind;
import f.a.a.m.n.request.RequestKey;
import app.engine.task.TypeConstants;
import app.util.Logger;
import net.vallara.autopilot.base.data.topic.x.Member;
import net.vallara.autopilot.base.data.topic.x.MembersValue;
import net.vallara.autopilot.base.data.topic.x.ResourceType;
import net.vallara.autopilot.base.data.topic.x.ResourceValue;
import net.vallara.autopilot.base.data.topic.x.TopicData;
import net.vallara.autopilot.base.data.topic.x.ValueKind;
import net.vallara.autopilot.base.data.topic.x.ValueList;
import net.vallara.autopilot.core.topic.TopicConfigBuilder;

/**
 * A holder of static methods only; there is no instance state, and no call depends on an earlier
 * one.
 */
public class ConfigJsonCodec {
	/**
	 * Builds the "data" object that parseConfigEvent reads back. TOPIC writes only the first
	 * rule, under the short keys tp_id/tp_type/ca_id. If that rule's name is empty, tp_id is left
	 * out, and the data then reads back as APP. APP writes only the non-empty case ids,
	 * under "cases", and their topic types in the same order, under "tp_types".
	 */
	private static void addEventData(TopicConfig targetConfig, JsonObject targetConfigJson) {
		JsonObject dataJson = new JsonObject();
		List<RequestKey> rules = targetConfig.getRules();
		Kind kind = targetConfig.getKind();
		if (Kind.TOPIC.equals(kind)) {
			if (rules.size() > 0) {
				RequestKey topicRule = rules.get(0);
				putIfNotEmpty(dataJson, "tp_id", topicRule.getTopicId());
				// topicTypeName gives "" for any channel other than LIFE_TIME or LOCAL_LIFE_TIME,
				// so putIfNotEmpty then leaves tp_type out.
				putIfNotEmpty(dataJson, "tp_type", topicTypeName(topicRule.getChannel()));
				putIfNotEmpty(dataJson, "ca_id", topicRule.getCaseId());
			}
		} else if (Kind.APP.equals(kind)) {
			if (rules.size() > 0) {
				ArrayList<String> caseIds = new ArrayList<>();
				ArrayList<String> topicTypes = new ArrayList<>();
				// Case ids and topic types are appended together, so index i of "cases" always
				// matches index i of "tp_types", and parseConfigEvent pairs them by that index.
				// For example, rules (c1, LIFE_TIME), ("", LOCAL_LIFE_TIME) and (c2,
				// CHANNEL_ERROR) give cases [c1, c2] and tp_types ["life_time", ""]. The type list
				// is not filtered, so an empty name keeps the two lists the same length.
				for (final RequestKey rule : rules) {
					final String caseId = rule.getCaseId();
					if (!TextUtils.isEmpty(caseId)) {
						caseIds.add(caseId);
						topicTypes.add(topicTypeName(rule.getChannel()));
					}
				}
				// With no non-empty case id, neither array is written, so both arrays are present
				// or both are absent.
				if (caseIds.size() > 0) {
					dataJson.add("cases", JsonUtils.toJsonArray(caseIds));
					dataJson.add("tp_types", JsonUtils.toJsonArray(topicTypes));
				}
			}
		}
		// "data" is added even when empty, for example with no rules or another kind.
		// parseConfigEvent treats a "data" object without tp_id or topic_id as APP.
		targetConfigJson.add("data", dataJson);
	}

	/**
	 * TextUtils.isEmpty is true for both null and "", so neither kind of value creates a key. An
	 * absent key stands for an empty value.
	 */
	private static void putIfNotEmpty(JsonObject targetJson, String key, String value) {
		if (!TextUtils.isEmpty(value)) {
			targetJson.addProperty(key, value);
		}
	}

	/**
	 * Inverse of topicTypeName. Any unknown name, including the "" that topicTypeName returns for
	 * other channels, maps to CHANNEL_ERROR.
	 */
	public static Channel parseTopicType(String type) {
		switch (type) {
		case "life_time":
			return Channel.LIFE_TIME;
		case "local_life_time":
			return Channel.LOCAL_LIFE_TIME;
		default:
			return Channel.CHANNEL_ERROR;
		}
	}

	/**
	 * Any other channel, including CHANNEL_ERROR and null, gives "". Each check calls equals on
	 * the constant, so a null argument gives false rather than throwing.
	 */
	public static String topicTypeName(Channel topicType) {
		if (Channel.LIFE_TIME.equals(topicType)) {
			return "life_time";
		} else if (Channel.LOCAL_LIFE_TIME.equals(topicType)) {
			return "local_life_time";
		} else {
			return "";
		}
	}

	/**
	 * Anything else, "rule" included, maps to RULE. caseTypeName writes "rule" for RULE,
	 * so all three values round-trip.
	 */
	public static Status parseCaseType(String value) {
		switch (value) {
		case "abtest":
			return Status.ABTEST;
		case "text_rtot":
			return Status.TEXT_RTOT;
		default:
			return Status.RULE;
		}
	}

	/**
	 * A null status falls through to "rule", the same value parseCaseType uses for unknown names.
	 */
	public static String caseTypeName(Status caseType) {
		if (Status.TEXT_RTOT.equals(caseType)) {
			return "text_rtot";
		} else if (Status.ABTEST.equals(caseType)) {
			return "abtest";
		}
		return "rule";
	}

	/**
	 * "level" is the wire name for INTEGER. Any unknown name maps to ERROR, and contentTypeName
	 * writes "" for ERROR, so ERROR also round-trips.
	 */
	private static ContentType parseContentType(String value) {
		switch (value) {
		case "string":
			return ContentType.STRING;
		case "number":
			return ContentType.NUMBER;
		case "boolean":
			return ContentType.BOOLEAN;
		case "level":
			return ContentType.INTEGER;
		default:
			return ContentType.ERROR;
		}
	}

	/**
	 * Inverse of parseContentType. ERROR, null and any other type give "".
	 */
	private static String contentTypeName(ContentType contentType) {
		if (ContentType.STRING.equals(contentType)) {
			return "string";
		} else if (ContentType.NUMBER.equals(contentType)) {
			return "number";
		} else if (ContentType.BOOLEAN.equals(contentType)) {
			return "boolean";
		} else if (ContentType.INTEGER.equals(contentType)) {
			return "level";
		}
		return "";
	}


	/**
	 * The map keys are not used: each entry is written under topicValue.getName(). If two values
	 * share a name, the one iterated last replaces the earlier one in the JsonObject. Null values
	 * are skipped. parseTopicValues reads this string back.
	 */
	public static String serializeTopicValues(Map<String, TopicData<?>> topicValueList) {
		JsonObject root = new JsonObject();
		for (TopicData<?> topicValue : topicValueList.values()) {
			if (topicValue == null) {
				continue;
			}
			root.add(topicValue.getName(), serializeTopicValue(topicValue));
		}
		return root.toString();
	}

	/**
	 * RANDOM is written as "random" and every other kind as "sole". parseTopicValue reads anything
	 * but "random" back as SINGLE.
	 */
	static JsonObject serializeTopicValue(TopicData<?> topicValue) {
		JsonObject valueJson = new JsonObject();

		// strategy
		ValueKind kind = topicValue.getKind();
		// A null kind also falls to "sole", because the check calls equals on the constant.
		String strategy;
		if (ValueKind.RANDOM.equals(kind)) {
			strategy = "random";
		} else {
			strategy = "sole";
		}
		valueJson.addProperty("strategy", strategy);

		ValueList<?> valueList = topicValue.getValues();
		// The "type" key comes from the first candidate, so an empty list writes only "strategy"
		// and has no "values".
		if (valueList.count() <= 0) return valueJson;

		// The first candidate sets the type of the whole list, and each later candidate is cast to
		// that same class. A list starting with a String is therefore written entirely as "string"
		// candidates. A first value of any other class writes no "type" and no "values".
		Object sampleValue = valueList.getItem(0);
		if (sampleValue instanceof String) {
			valueJson.addProperty("type", "string");
			JsonArray valuesJson = new JsonArray();
			for (Object candidate : valueList.getItems()) {
				JsonObject candidateJson = new JsonObject();
				candidateJson.addProperty("value", (String)candidate);
				valuesJson.add(candidateJson);
			}
			valueJson.add("values", valuesJson);
		} else if (sampleValue instanceof Double) {
			valueJson.addProperty("type", "double");
			JsonArray valuesJson = new JsonArray();
			for (Object candidate : valueList.getItems()) {
				JsonObject candidateJson = new JsonObject();
				candidateJson.addProperty("value", (Double)candidate);
				valuesJson.add(candidateJson);
			}
			valueJson.add("values", valuesJson);
		} else if (sampleValue instanceof Boolean) {
			valueJson.addProperty("type", "boolean");
			JsonArray valuesJson = new JsonArray();
			for (Object candidate : valueList.getItems()) {
				JsonObject candidateJson = new JsonObject();
				candidateJson.addProperty("value", (Boolean)candidate);
				valuesJson.add(candidateJson);
			}
			valueJson.add("values", valuesJson);
		} else if (sampleValue instanceof MembersValue) {
			valueJson.addProperty("type", "struct");

			JsonArray valuesJson = new JsonArray();
			// members_type is one object for all candidates, keyed by member key. If a key has
			// different value types in different candidates, the type written last is the one
			// kept.
			JsonObject memberTypesJson = new JsonObject();
			for (Object candidate : valueList.getItems()) {
				JsonObject memberJson = new JsonObject();
				MembersValue memberValue = (MembersValue)candidate;
				for (Member<?> member : memberValue.getMembers().values()) {
					Object value = member.getValue();
					JsonObject typedValueJson = new JsonObject();  // key "value" included

					if (value instanceof String) {
						memberTypesJson.addProperty(member.getKey(), "string");
						typedValueJson.addProperty("value", (String)value);
					} else if (value instanceof Double) {
						memberTypesJson.addProperty(member.getKey(), "double");
						typedValueJson.addProperty("value", (double)value);
					} else if (value instanceof Boolean) {
						memberTypesJson.addProperty(member.getKey(), "boolean");
						typedValueJson.addProperty("value", (boolean)value);
					} else if (value instanceof ResourceValue) {
						memberTypesJson.addProperty(member.getKey(), "url");
						// For a resource member the wrapper object is replaced by the resource
						// object itself, whose own "value" key holds the path. This is the shape
						// parseResourceValue reads for "url" members.
						typedValueJson = serializeResourceValue((ResourceValue)value);
					} else {
						continue;
					}

					memberJson.add(member.getKey(), typedValueJson);
				}
				// Each candidate adds exactly one object, even when all its members were skipped,
				// so the array keeps one entry per candidate.
				valuesJson.add(memberJson);
			}
			valueJson.add("values", valuesJson);
			valueJson.add("members_type", memberTypesJson);
		} else if (sampleValue instanceof ResourceValue) {
			valueJson.addProperty("type", "url");
			JsonArray valuesJson = new JsonArray();
			for (Object candidate : valueList.getItems()) {
				valuesJson.add(serializeResourceValue((ResourceValue)candidate));
			}
			valueJson.add("values", valuesJson);
		}

		return valueJson;
	}

	public static Placement parseTopic(
			String name, JsonObject topicPayloadJson) {
		// "case_id" wins. "config_id" is read only when case_id is missing or empty.
		String configId = JsonUtils.getString(topicPayloadJson, "case_id");
		if (TextUtils.isEmpty(configId)) {
			configId = JsonUtils.getString(topicPayloadJson, "config_id");
		}

		final String topicTypeName = JsonUtils.getString(topicPayloadJson, "topic_type");
		final Channel topicType = parseTopicType(topicTypeName);

		final Scoring params;
		final JsonObject paramsJson = JsonUtils.getJsonObject(topicPayloadJson, "params");
		if (paramsJson != null) {
			// The params "ver" value becomes the Scoring default score, and 0 is used when it is
			// absent. This is the same field that parseTopicParams reads from "VERSION".
			final Integer ver = JsonUtils.getInt(paramsJson, "ver");
			final Integer defaultScore = ver == null ? 0 : ver;
			final JsonArray paramKeyValueList = JsonUtils.getJsonArray(paramsJson, "param_keys");
			final Map<String, Score> parameterMap = new HashMap<>();
			if (paramKeyValueList != null) {
				// Each param_keys entry needs an integer "index" and a non-empty "name", or it is
				// skipped. For example, {"name":"a","index":3} becomes Score("a", 3) under key
				// "a". A repeated name keeps the last entry.
				for (JsonElement paramKeyValueEntry : paramKeyValueList) {
					final JsonObject paramKeyValue = JsonUtils.asJsonObjectOrNull(paramKeyValueEntry);
					final Integer scoreValue = JsonUtils.getInt(paramKeyValue, "index");
					final String scoreKey = JsonUtils.getString(paramKeyValue, "name");
					if (scoreValue != null && !TextUtils.isEmpty(scoreKey)) {
						final Score score = new Score(scoreKey, scoreValue);
						parameterMap.put(scoreKey, score);
					}
				}
			}
			params = new Scoring(defaultScore, parameterMap);
		} else {
			// With no "params" object the Placement gets null scoring, not an empty Scoring.
			params = null;
		}

		// Each key of the "variations" object becomes the name of one TopicData.
		final List<TopicData<?>> topicValueVariations =
				parseTopicValueList(JsonUtils.getJsonObject(topicPayloadJson, "variations"));

		// App event names come from "app_events" and topic event names from "events". Both lists
		// are kept in array order.
		final List<String> appEventInfixNames = parseAppEventNames(topicPayloadJson);
		final List<String> topicEventInfixNames = parseEventNames(topicPayloadJson);

		final String caseTypeName = JsonUtils.getString(topicPayloadJson, "case_type");
		final Status caseType = parseCaseType(caseTypeName);

		// The constructor takes topic event names before app event names, the reverse of the order
		// in which they were parsed above.
		return new Placement(name, configId,
				topicType, params, topicValueVariations,
				topicEventInfixNames, appEventInfixNames, caseType
		);
	}

	/**
	 * Entries are not filtered, so the list has one element per array entry, whatever "name"
	 * yields for it.
	 */
	private static List<String> parseEventNames(JsonObject topicPayloadJson) {
		final List<String> eventNames = new ArrayList<>();
		{
			final JsonArray eventNameValueList = JsonUtils.getJsonArray(topicPayloadJson, "events");
			if (eventNameValueList != null) {
				for (JsonElement eventNameValueEntry : eventNameValueList) {
					final JsonObject eventNameValue = JsonUtils.asJsonObjectOrNull(eventNameValueEntry);
					final String eventNameValueName = JsonUtils.getString(eventNameValue, "name");
					eventNames.add(eventNameValueName);
				}
			}
		}
		return eventNames;
	}

	/**
	 * Same shape as parseEventNames, read from "app_events": every array entry adds one name.
	 */
	private static List<String> parseAppEventNames(JsonObject topicPayloadJson) {
		final List<String> appEventInfixNames = new ArrayList<>();
		final JsonArray appEventInfixNameValueList = JsonUtils.getJsonArray(topicPayloadJson, "app_events");
		if (appEventInfixNameValueList != null) {
			for (JsonElement appEventInfixNameValueEntry : appEventInfixNameValueList) {
				final JsonObject appEventInfixNameValue = JsonUtils.asJsonObjectOrNull(appEventInfixNameValueEntry);
				final String eventNameValueName = JsonUtils.getString(appEventInfixNameValue, "name");
				appEventInfixNames.add(eventNameValueName);
			}
		}
		return appEventInfixNames;
	}

	/**
	 * Non-object entries are skipped, and so are entries for which parseTopicValue returns null
	 * (an unknown type or a missing array). The list follows the JSON object's entry order.
	 */
	private static List<TopicData<?>> parseTopicValueList(JsonObject requestValueListJson) {
		final List<TopicData<?>> topicValueVariations = new ArrayList<>();
		if (requestValueListJson != null) {
			for (Map.Entry<String, JsonElement> modelValueItem : requestValueListJson.entrySet()) {
				final String valueModelName = modelValueItem.getKey();
				final JsonObject valueModelValue = JsonUtils.asJsonObjectOrNull(modelValueItem.getValue());
				if (valueModelValue == null) {
					continue;
				}
				final TopicData<?> value = parseTopicValue(valueModelName, valueModelValue);
				if (value != null) {
					topicValueVariations.add(value);
				}
			}
		}
		return topicValueVariations;
	}

	/**
	 * A missing "topics" object gives an empty list, never null.
	 */
	public static List<Placement> parseTopics(JsonObject payloadJson) {
		final List<Placement> topicResponseList = new ArrayList<>();
		final JsonObject responseListJson = JsonUtils.getJsonObject(payloadJson, "topics");
		if (responseListJson == null) {
			return topicResponseList;
		}
		for (Map.Entry<String, JsonElement> responseItemEntry : responseListJson.entrySet()) {
			final String name = responseItemEntry.getKey();
			JsonObject responseItemValue = JsonUtils.asJsonObjectOrNull(responseItemEntry.getValue());
			// A non-object entry is parsed as an empty object, so each key under "topics" yields
			// exactly one Placement, with fields left unset or defaulted.
			if (responseItemValue == null) {
				responseItemValue = new JsonObject();
			}
			topicResponseList.add(parseTopic(name, responseItemValue));
		}
		return topicResponseList;
	}

	/**
	 * Type names must match those written by serializeTopicValue. Any strategy other than "random"
	 * reads as SINGLE. A missing "values" array gives null. Missing doubles and booleans default to
	 * 0.0 and false, while strings and resources are kept as read.
	 */
	static TopicData<?> parseTopicValue(String name, JsonObject valueModelValue) {
		String strategy = JsonUtils.getString(valueModelValue, "strategy");
		final ValueKind kind;
		if ("random".equals(strategy)) {
			kind = ValueKind.RANDOM;
		} else {
			kind = ValueKind.SINGLE;
		}

		final TopicData<?> topicValue;
		final String typeName = JsonUtils.getString(valueModelValue, "type");
		// Each branch builds a typed candidate list from "values". A missing array sets topicValue
		// to null, and the type names must match those written by serializeTopicValue.
		switch (typeName) {
		case "string": {
			final JsonArray candidateList = JsonUtils.getJsonArray(valueModelValue, "values");
			if (candidateList != null) {
				final List<String> candidates = new ArrayList<>();
				for (JsonElement candidateEntry : candidateList) {
					// String candidates get no default, so an entry without "value" adds whatever
					// getString returns for it.
					final String value = JsonUtils.getString(JsonUtils.asJsonObjectOrNull(candidateEntry), "value");
					candidates.add(value);
				}
				topicValue = new TopicData<>(name, candidates, kind);
			} else {
				topicValue = null;
			}
			break;
		}
		case "double": {
			final JsonArray candidateList = JsonUtils.getJsonArray(valueModelValue, "values");
			if (candidateList != null) {
				final List<Double> candidates = new ArrayList<>();
				for (JsonElement candidateEntry : candidateList) {
					Double value = JsonUtils.getDouble(JsonUtils.asJsonObjectOrNull(candidateEntry), "value");
					if (value == null) {
						value = 0.0;
					}
					candidates.add(value);
				}
				topicValue = new TopicData<>(name, candidates, kind);
			} else {
				topicValue = null;
			}
			break;
		}
		case "boolean": {
			final JsonArray candidateList = JsonUtils.getJsonArray(valueModelValue, "values");
			if (candidateList != null) {
				final List<Boolean> candidates = new ArrayList<>();
				for (JsonElement candidateEntry : candidateList) {
					Boolean value = JsonUtils.getBoolean(JsonUtils.asJsonObjectOrNull(candidateEntry), "value");
					if (value == null) {
						value = false;
					}
					candidates.add(value);
				}
				topicValue = new TopicData<>(name, candidates, kind);
			} else {
				topicValue = null;
			}
			break;
		}
		case "struct": {
			final JsonArray candidateList = JsonUtils.getJsonArray(valueModelValue, "values");
			final JsonObject membersType = JsonUtils.getJsonObject(valueModelValue, "members_type");
			// A struct needs both the candidate array and the shared members_type object. If
			// either is missing the whole value is null.
			if (candidateList != null && membersType != null) {
				final List<MembersValue> candidates = new ArrayList<>();
				for (JsonElement candidateEntry : candidateList) {
					final JsonObject candidateJson = JsonUtils.asJsonObjectOrNull(candidateEntry);
					// A non-object candidate is skipped, so the parsed list can be shorter than
					// the JSON array.
					if (candidateJson == null) {
						continue;
					}
					final Map<String, Member<?>> members = new HashMap<>();
					for (Map.Entry<String, JsonElement> memberEntry : candidateJson.entrySet()) {
						// Each member's type is looked up in the shared members_type by member
						// key. A member whose type is unknown falls to the default branch and is
						// dropped.
						final String memberType = JsonUtils.getString(membersType, memberEntry.getKey());
						switch (memberType) {
						case "boolean": {
							Boolean value = JsonUtils.getBoolean(
									JsonUtils.asJsonObjectOrNull(memberEntry.getValue()), "value");
							if (value == null) {
								value = false;
							}
							members.put(memberEntry.getKey(), new Member<>(memberEntry.getKey(), value));
							break;
						}
						case "double": {
							Double value = JsonUtils.getDouble(
									JsonUtils.asJsonObjectOrNull(memberEntry.getValue()), "value");
							if (value == null) {
								value = 0.0;
							}
							members.put(memberEntry.getKey(), new Member<>(memberEntry.getKey(), value));
							break;
						}
						case "string": {
							String value = JsonUtils.getString(JsonUtils.asJsonObjectOrNull(memberEntry.getValue()), "value");
							members.put(memberEntry.getKey(), new Member<>(memberEntry.getKey(), value));
							break;
						}
						case "url": {
							final ResourceValue res = parseResourceValue(
									JsonUtils.asJsonObjectOrNull(memberEntry.getValue()));
							members.put(memberEntry.getKey(), new Member<>(memberEntry.getKey(), res));
							break;
						}
						default:
							break;
						}
					}
					// A candidate with no recognized members still adds an empty MembersValue, so
					// candidate positions are kept.
					candidates.add(new MembersValue(members));
				}
				topicValue = new TopicData<>(name, candidates, kind);
			} else {
				topicValue = null;
			}
			break;
		}
		case "url": {
			final JsonArray candidateList = JsonUtils.getJsonArray(valueModelValue, "values");
			if (candidateList != null) {
				final List<ResourceValue> candidates = new ArrayList<>();
				for (JsonElement candidateEntry : candidateList) {
					// Each entry adds a resource, and non-object entries are passed as null to
					// parseResourceValue.
					final ResourceValue value = parseResourceValue(JsonUtils.asJsonObjectOrNull(candidateEntry));
					candidates.add(value);
				}
				topicValue = new TopicData<>(name, candidates, kind);
			} else {
				topicValue = null;
			}
			break;
		}
		default:
			topicValue = null;
			break;
		}
		return topicValue;
	}

	/**
	 * The alias is written under "checksum". LOCAL is written as "local" and every other type as
	 * "remote".
	 */
	private static JsonObject serializeResourceValue(ResourceValue candidate) {
		final JsonObject valueJson = new JsonObject();
		valueJson.addProperty("value", candidate.getValue());
		valueJson.addProperty("checksum", candidate.getAlias());
		final ResourceType resType = candidate.getType();
		String type;
		// The check calls equals on resType, so it needs a non-null resource type.
		if (resType.equals(ResourceType.LOCAL)) {
			type = "local";
		} else {
			type = "remote";
		}
		valueJson.addProperty("type", type);
		return valueJson;
	}

	/**
	 * Only "remote" yields REMOTE. A missing or any other type is local (LOCAL), and a local value
	 * gets the bundle prefix. For example "img/a.png" becomes "autopilot/resource/img/a.png". A
	 * value that already has the prefix is left as is, so a serialize/parse round trip does not
	 * prefix twice.
	 */
	private static ResourceValue parseResourceValue(JsonObject candidate) {
		// value is not final because a local path may get the bundle prefix below.
		String value = JsonUtils.getString(candidate, "value");
		final String checksum = JsonUtils.getString(candidate, "checksum");
		String typeName = JsonUtils.getString(candidate, "type");
		final ResourceType type;
		// TextUtils.equals accepts null, so a missing type is compared without error and ends up
		// LOCAL.
		if (TextUtils.equals(typeName, "remote")) {
			type = ResourceType.REMOTE;
		} else {
			type = ResourceType.LOCAL;
		}

		// local resources live under the bundled resource folder
		if (type.equals(ResourceType.LOCAL)
				&& !TextUtils.isEmpty(value)
				&& !value.startsWith("autopilot/resource/"))
			value = "autopilot/resource/" + value;

		// The checksum is passed through unchanged, even when it is missing.
		return new ResourceValue(value, checksum, type);
	}

	/**
	 * "isSampleEvent" carries isSampled().
	 */
	private static String serializeAppEvent(Targeting.Condition appEventConfig) {
		JsonObject values = new JsonObject();
		values.addProperty("event_name", appEventConfig.getKey());
		values.addProperty("isSampleEvent", appEventConfig.isSampled());
		return values.toString();
	}

	/**
	 * A condition needs a non-empty event_name and a boolean isSampleEvent. Otherwise the result
	 * is null, and each caller drops that entry.
	 */
	private static Targeting.Condition parseAppEvent(String stringValue) {
		JsonObject root = JsonUtils.parseJsonObject(stringValue);
		String eventName = JsonUtils.getString(root, "event_name");
		Boolean sample = JsonUtils.getBoolean(root, "isSampleEvent");
		if (TextUtils.isEmpty(eventName) || sample == null) {
			return null;
		}
		return new Targeting.Condition(eventName, sample);
	}

	/**
	 * Each condition is stored as a JSON string inside topicEventStatus, not as a nested object.
	 * This is why parseTopicEvents reads each value with asStringOrEmpty and parses it again.
	 */
	private static String serializeTopicEvents(Targeting.ConditionGroup topicEvents) {
		JsonObject values = new JsonObject();
		values.addProperty("topicId", topicEvents.getName());
		JsonObject appEventsJson = new JsonObject();
		for (Map.Entry<String, Targeting.Condition> entry : topicEvents.getConditions().entrySet()) {
			appEventsJson.addProperty(entry.getKey(), serializeAppEvent(entry.getValue()));
		}
		values.add("topicEventStatus", appEventsJson);
		return values.toString();
	}

	/**
	 * A missing topicEventStatus gives null, while a missing topicId is not checked and is passed
	 * on as read.
	 */
	private static Targeting.ConditionGroup parseTopicEvents(String stringValue) {
		JsonObject root = JsonUtils.parseJsonObject(stringValue);
		String topicId = JsonUtils.getString(root, "topicId");
		Map<String, Targeting.Condition> conditions = new HashMap<>();
		JsonObject values = JsonUtils.getJsonObject(root, "topicEventStatus");
		if (values == null) {
			return null;
		}
		for (Map.Entry<String, JsonElement> item : values.entrySet()) {
			// Invalid conditions are dropped one by one, so the group can end up with fewer
			// conditions than were stored.
			Targeting.Condition condition = parseAppEvent(JsonUtils.asStringOrEmpty(item.getValue()));
			if (condition != null) {
				conditions.put(item.getKey(), condition);
			}
		}
		return new Targeting.ConditionGroup(topicId, conditions);
	}

	/**
	 * Both "appEvents" and "topicEvents" are always written, even when empty, because
	 * parseEventsConfig returns null if either is missing. Their values are JSON strings made by
	 * serializeAppEvent and serializeTopicEvents.
	 */
	public static String serializeEventsConfig(Targeting eventConfig) {
		JsonObject root = new JsonObject();
		JsonObject appEventsJson = new JsonObject();
		JsonObject topicEventsJson = new JsonObject();
		for (Map.Entry<String, Targeting.Condition> appEvent : eventConfig.getAppEvents().entrySet()) {
			appEventsJson.addProperty(appEvent.getKey(), serializeAppEvent(appEvent.getValue()));
		}
		for (Map.Entry<String, Targeting.ConditionGroup> topicEvent : eventConfig.getTopicEvents().entrySet()) {
			topicEventsJson.addProperty(topicEvent.getKey(), serializeTopicEvents(topicEvent.getValue()));
		}
		root.add("appEvents", appEventsJson);
		root.add("topicEvents", topicEventsJson);
		root.addProperty("isSampleEventDefault", eventConfig.isSampledByDefault());
		return root.toString();
	}

	/**
	 * Empty text, or a root without both event objects, gives null rather than an empty Targeting.
	 */
	public static Targeting parseEventsConfig(String eventsConfig) {
		if (TextUtils.isEmpty(eventsConfig)) {
			return null;
		}
		JsonObject root = JsonUtils.parseJsonObject(eventsConfig);
		JsonObject appEventsJson = JsonUtils.getJsonObject(root, "appEvents");
		JsonObject topicEventsJson = JsonUtils.getJsonObject(root, "topicEvents");
		if (appEventsJson == null || topicEventsJson == null) {
			return null;
		}
		// A missing default-sampling flag reads as false.
		Boolean sampledByDefault = JsonUtils.getBoolean(root, "isSampleEventDefault");
		if (sampledByDefault == null) {
			sampledByDefault = false;
		}

		Map<String, Targeting.Condition> appEventConfigMap = new HashMap<>();
		for (Map.Entry<String, JsonElement> appEvent : appEventsJson.entrySet()) {
			Targeting.Condition appEventConfig = parseAppEvent(JsonUtils.asStringOrEmpty(appEvent.getValue()));
			if (appEventConfig != null) {
				appEventConfigMap.put(appEvent.getKey(), appEventConfig);
			}
		}
		Map<String, Targeting.ConditionGroup> topicEventConfigMap = new HashMap<>();
		// Each value is a nested JSON string. Entries that do not parse into a group are left out
		// of the map.
		for (Map.Entry<String, JsonElement> topicEvent : topicEventsJson.entrySet()) {
			Targeting.ConditionGroup topicEventConfig = parseTopicEvents(JsonUtils.asStringOrEmpty(topicEvent.getValue()));
			if (topicEventConfig != null) {
				topicEventConfigMap.put(topicEvent.getKey(), topicEventConfig);
			}
		}
		return new Targeting(appEventConfigMap, topicEventConfigMap, sampledByDefault);
	}

	/**
	 * Maps five lifecycle result types to their event name strings. Any other type, or null, gives
	 * null.
	 */
	public static String lifecycleEventName(ResultType eventType) {
		if (ResultType.EVENT_COUNT.equals(eventType)) {
			return "storage_20";
		} else if (ResultType.SESSION_END.equals(eventType)) {
			return "session_end";
		} else if (ResultType.BACKGROUND.equals(eventType)) {
			return "enter_bg";
		} else if (ResultType.LAUNCH.equals(eventType)) {
			return "sdk_init";
		} else if (ResultType.INITIAL_COMPLETED.equals(eventType)) {
			return "initial_completed";
		} else {
			return null;
		}
	}

	/**
	 * "sid", "val" and "needToFix" are written only when set, so parseConfigEvent falls back to
	 * null, null and false. Only the short tp_ keys are written, while the reader also accepts the
	 * long topic_id form.
	 */
	public static String serializeConfigEvent(TopicConfig topicConfig) {
		JsonObject root = new JsonObject();
		root.addProperty("id", topicConfig.getUuid());
		root.addProperty("name", topicConfig.getName());
		root.addProperty("ts", topicConfig.getTimestamp());
		if (!TextUtils.isEmpty(topicConfig.getSessionId())) {
			root.addProperty("sid", topicConfig.getSessionId());
		}
		if (topicConfig.getWeight() != null) {
			root.addProperty("val", topicConfig.getWeight());
		}
		if (topicConfig.isNeedToFix()) {
			root.addProperty("needToFix", true);
		}
		addEventData(topicConfig, root);
		return root.toString();
	}

	/**
	 * Only the low 32 bits of newConfigId are kept by intValue(), so 4294967297L becomes id 1.
	 * Keys map onto the builder: "name" goes to the constructor, "id" to setUuid, "sid" to
	 * setSessionId, "val" to setWeight and accountId to setAccountId. A missing "ts" becomes 0 and
	 * a missing "needToFix" becomes false.
	 */
	public static TopicConfig parseConfigEvent(Long newConfigId,
	                                           String configEvent,
	                                           String accountId) {
		// Text that does not parse into an object gives null rather than a partly built config.
		final JsonObject rootJson = JsonUtils.parseJsonObject(configEvent);
		if (rootJson == null) {
			return null;
		}
		final String name = JsonUtils.getString(rootJson, "name");
		final String id = JsonUtils.getString(rootJson, "id");
		final String sid = JsonUtils.getString(rootJson, "sid");
		final Double weight = JsonUtils.getDouble(rootJson, "val");
		final Long timestamp = JsonUtils.getLong(rootJson, "ts");
		Boolean needToFix = JsonUtils.getBoolean(rootJson, "needToFix");
		if (needToFix == null) {
			needToFix = false;
		}

		final TopicConfigBuilder configBuilder;
		final JsonObject dataJson = JsonUtils.getJsonObject(rootJson, "data");
		// Without "data" the config is APP with no rules.
		if (dataJson == null) {
			configBuilder = new TopicConfigBuilder(name, Kind.APP);
		} else if (dataJson.has("topic_id")) {
			configBuilder = new TopicConfigBuilder(name, Kind.TOPIC);
			final String topicId = JsonUtils.getString(dataJson, "topic_id");
			final String caseId = JsonUtils.getString(dataJson, "case_id");
			final String topicTypeName = JsonUtils.getString(dataJson, "topic_type");
			final Channel topicType = parseTopicType(topicTypeName);
			final RequestKey requestKey = new RequestKey(topicId, caseId, topicType);
			configBuilder.addRule(requestKey);
		} else if (dataJson.has("tp_id")) {
			configBuilder = new TopicConfigBuilder(name, Kind.TOPIC);
			final String topicId = JsonUtils.getString(dataJson, "tp_id");
			final String caseId = JsonUtils.getString(dataJson, "ca_id");
			final String topicTypeName = JsonUtils.getString(dataJson, "tp_type");
			final Channel topicType = parseTopicType(topicTypeName);
			final RequestKey requestKey = new RequestKey(topicId, caseId, topicType);
			configBuilder.addRule(requestKey);
		} else {
			configBuilder = new TopicConfigBuilder(name, Kind.APP);
			final JsonArray caseIdList = JsonUtils.getJsonArray(dataJson, "cases");
			final JsonArray topicTypeNameList = JsonUtils.getJsonArray(dataJson, "tp_types");
			if (caseIdList != null) {
				// Case ids and types are paired by index. For example, cases [c1, c2] with
				// tp_types ["life_time"] gives c1 with LIFE_TIME and c2 with a null channel, and a
				// wtf log for index 1. If tp_types is missing, every rule gets a null channel and
				// nothing is logged.
				for (int index = 0, caseIdListSize = caseIdList.size(); index < caseIdListSize; index++) {
					final String caseId = JsonUtils.asStringOrEmpty(caseIdList.get(index));
					Channel topicType = null;
					if (topicTypeNameList != null) {
						if (topicTypeNameList.size() > index) {
							final String topicTypeName = JsonUtils.asStringOrEmpty(topicTypeNameList.get(index));
							topicType = parseTopicType(topicTypeName);
						} else {
							Logger.wtf("" +
									"AP_ConfigParseUtils fromJson cases.length does not equal topicTypes.length \n" +
									"cases: " + caseIdList.toString() + "\ntopicTypes: " + topicTypeNameList.toString());
						}
					}
					// APP rules carry no topic id, only a case id and channel.
					final RequestKey requestKey = new RequestKey(null, caseId, topicType);
					configBuilder.addRule(requestKey);
				}
			}
		}

		// The builder id is set only when a new id is passed in.
		if (newConfigId != null) {
			configBuilder.setId(newConfigId.intValue());
		}
		configBuilder.setUuid(id);
		configBuilder.setNeedToFix(needToFix);
		configBuilder.setSessionId(sid);
		configBuilder.setWeight(weight);
		// A missing "ts" becomes 0 rather than null.
		if (timestamp == null) {
			configBuilder.setTimestamp(0);
		} else {
			configBuilder.setTimestamp(timestamp);
		}
		configBuilder.setAccountId(accountId);

		return configBuilder.build();
	}

	/**
	 * Reads back a NamedSet written by serializeObjectValue. The conversion itself is done by
	 * JsonUtils.parseChannelInfo.
	 */
	public static NamedSet parseObjectValue(String valueBlob) {
		JsonObject root = JsonUtils.parseJsonObject(valueBlob);
		return JsonUtils.parseChannelInfo(root);
	}

	/**
	 * Empty or unparseable text gives an empty map, never null.
	 */
	public static Map<String, TopicData<?>> parseTopicValues(String valuesJsonString) {
		Map<String, TopicData<?>> topicValues = new HashMap<>();

		if (TextUtils.isEmpty(valuesJsonString)) {
			return topicValues;
		}

		JsonObject topicValuesJson = JsonUtils.parseJsonObject(valuesJsonString);
		if (topicValuesJson == null) {
			return topicValues;
		}
		for (Map.Entry<String, JsonElement> entry : topicValuesJson.entrySet()) {
			JsonObject valueJson = JsonUtils.asJsonObjectOrNull(entry.getValue());
			if (valueJson == null) {
				continue;
			}
			final String topicValueName = entry.getKey();

			// Unlike parseTopicValueList, a null result from parseTopicValue is still stored under
			// its key, so the map can hold null values.
			topicValues.put(topicValueName, parseTopicValue(topicValueName, valueJson));
		}

		return topicValues;
	}

	/**
	 * When JsonUtils.toChannelJson gives null, the result is "" rather than "null".
	 */
	public static String serializeObjectValue(NamedSet value) {
		JsonElement root = JsonUtils.toChannelJson(value);
		if (root != null) {
			return root.toString();
		}
		return "";
	}

	/**
	 * "VERSION" becomes the default score (0 if absent), and each "PARAMS" entry becomes a Score
	 * under its own name. For example, {"VERSION":2,"PARAMS":{"a":5}} gives Scoring(2, {a:
	 * Score(a, 5)}). Entries for which getInt gives null are skipped. Empty text gives null.
	 */
	public static Scoring parseTopicParams(String stringValue) {
		if (TextUtils.isEmpty(stringValue)) {
			return null;
		}
		final JsonObject scoringJson = JsonUtils.parseJsonObject(stringValue);
		final Integer version = JsonUtils.getInt(scoringJson, "VERSION");
		final Integer defaultScore = version == null ? 0 : version;
		final JsonObject parameterJsonValue = JsonUtils.getJsonObject(scoringJson, "PARAMS");
		final Map<String, Score> parameterMap = new HashMap<>();
		if (parameterJsonValue != null) {
			for (final String parameterName : parameterJsonValue.keySet()) {
				final Integer parameterValue = JsonUtils.getInt(parameterJsonValue, parameterName);
				if (parameterValue != null) {
					parameterMap.put(parameterName, new Score(parameterName, parameterValue));
				}
			}
		}
		return new Scoring(defaultScore, parameterMap);
	}

	/**
	 * Writes the shape parseTopicParams reads: the default score under "VERSION" and each score's
	 * integer under its key in "PARAMS".
	 */
	public static String serializeTopicParams(Scoring parameter) {
		JsonObject scoringJson = new JsonObject();
		scoringJson.addProperty("VERSION", parameter.getDefaultScore());
		JsonObject paramKeyValueList = new JsonObject();
		scoringJson.add("PARAMS", paramKeyValueList);
		for (Map.Entry<String, Score> entry : parameter.getScores().entrySet()) {
			paramKeyValueList.addProperty(
					entry.getKey(),
					entry.getValue().getScore());
		}
		return scoringJson.toString();
	}

	/**
	 * Empty text gives null. Otherwise a ConfigItem is built even when fields are missing, with
	 * unnamed items dropped.
	 */
	public static ConfigItem parseCustomAudience(String stringValue) {
		if (TextUtils.isEmpty(stringValue)) {
			return null;
		}
		JsonObject root = JsonUtils.parseJsonObject(stringValue);
		List<ConfigItem.Item> selectValue = new ArrayList<>();
		String field = JsonUtils.getString(root, "field");
		String contentTypeName = JsonUtils.getString(root, "content_type");
		JsonArray valuesJson = JsonUtils.getJsonArray(root, "select_value");

		if (valuesJson != null) {
			for (JsonElement entry : valuesJson) {
				JsonObject itemJson = JsonUtils.asJsonObjectOrNull(entry);
				String name;
				// For the "number" type, names are read as doubles and stored as Double.toString,
				// so a JSON 3 becomes "3.0". A non-number name becomes null and is then dropped.
				if ("number".equals(contentTypeName)) {
					Double number = JsonUtils.getDouble(itemJson, "name");
					if (number != null) {
						name = number.toString();
					} else {
						name = null;
					}
				} else {
					name = JsonUtils.getString(itemJson, "name");
				}
				if (!TextUtils.isEmpty(name)) {
					selectValue.add(new ConfigItem.Item(name));
				}
			}
		}
		// The content type is parsed last and does not affect which items are kept. An unknown
		// name gives ERROR.
		ContentType contentType = parseContentType(contentTypeName);
		return new ConfigItem(field, contentType, selectValue);
	}

	/**
	 * Item names are always written as strings, for every content type, under "select_value" in
	 * list order.
	 */
	public static String serializeCustomAudience(ConfigItem value) {
		JsonObject root = new JsonObject();
		root.addProperty("field", value.getName());
		root.addProperty("content_type", contentTypeName(value.getType()));
		JsonArray selectValuesJson = new JsonArray();
		for (ConfigItem.Item selectValue : value.getItems()) {
			JsonObject columnJson = new JsonObject();
			columnJson.addProperty("name", selectValue.getValue());
			selectValuesJson.add(columnJson);
		}
		root.add("select_value", selectValuesJson);
		return root.toString();
	}

	/**
	 * The type is matched by the simple class name of each TypeConstants entry, which is the name
	 * serializePropertyEntry writes. Missing numbers and booleans default to 0, 0L, 0.0 or false,
	 * and strings are kept as read. An unknown type gives null.
	 */
	@SuppressWarnings("unchecked")
	public static OptionsReader.Option<?> parsePropertyEntry(String stringValue) {
		JsonObject propertyEntryJson = JsonUtils.parseJsonObject(stringValue);
		if (propertyEntryJson == null) {
			return null;
		}
		String typeName = JsonUtils.getString(propertyEntryJson, "type");
		String name = JsonUtils.getString(propertyEntryJson, "key");

		if (TypeConstants.STRING_TYPE2.getClazz().getSimpleName().equals(typeName)) {
			String value = JsonUtils.getString(propertyEntryJson, "value");
			return new OptionsReader.Option(name, value, TypeConstants.STRING_TYPE2);
		} else if (TypeConstants.DOUBLE_TYPE2.getClazz().getSimpleName().equals(typeName)) {
			Double value = JsonUtils.getDouble(propertyEntryJson, "value");
			if (value == null) {
				value = 0.0;
			}
			return new OptionsReader.Option(name, value, TypeConstants.DOUBLE_TYPE2);
		} else if (TypeConstants.BOOLEAN_TYPE2.getClazz().getSimpleName().equals(typeName)) {
			Boolean value = JsonUtils.getBoolean(propertyEntryJson, "value");
			if (value == null) {
				value = false;
			}
			return new OptionsReader.Option(name, value, TypeConstants.BOOLEAN_TYPE2);
		} else if (TypeConstants.INTEGER_TYPE2.getClazz().getSimpleName().equals(typeName)) {
			Integer value = JsonUtils.getInt(propertyEntryJson, "value");
			if (value == null) {
				value = 0;
			}
			return new OptionsReader.Option(name, value, TypeConstants.INTEGER_TYPE2);
		} else if (TypeConstants.KEYED_GROUP_TYPE2.getClazz().getSimpleName().equals(typeName)) {
			// The keyed group is stored as a nested JSON string and parsed again by
			// parseUserProperties.
			KeyedGroup value = parseUserProperties(JsonUtils.getString(propertyEntryJson, "value"));
			return new OptionsReader.Option(name, value, TypeConstants.KEYED_GROUP_TYPE2);
		} else if (TypeConstants.LONG_TYPE2.getClazz().getSimpleName().equals(typeName)) {
			Long value = JsonUtils.getLong(propertyEntryJson, "value");
			if (value == null) {
				value = 0L;
			}
			return new OptionsReader.Option(name, value, TypeConstants.LONG_TYPE2);
		} else if (TypeConstants.NAMED_SET_TYPE2.getClazz().getSimpleName().equals(typeName)) {
			NamedSet namedSet = parseObjectValue(JsonUtils.getString(propertyEntryJson, "value"));
			// A named set that parses to null gives a null option rather than an option holding
			// null.
			if (namedSet == null) {
				return null;
			}
			return new OptionsReader.Option(name, namedSet, TypeConstants.NAMED_SET_TYPE2);
		}

		return null;
	}

	/**
	 * The value is written with the type that matches the option's TypeConstants entry. Keyed
	 * groups and named sets are written as nested JSON strings, and an unknown type gives ""
	 * instead of JSON.
	 */
	public static String serializePropertyEntry(OptionsReader.Option option) {
		JsonObject optionValueJson = new JsonObject();
		optionValueJson.addProperty("type", option.getType().getClazz().getSimpleName());
		optionValueJson.addProperty("key", option.getName());
		TypeConstants type = option.getType();
		if (TypeConstants.STRING_TYPE2.equals(type)) {
			optionValueJson.addProperty("value", (String) option.getValue());
		} else if (TypeConstants.DOUBLE_TYPE2.equals(type)) {
			optionValueJson.addProperty("value", (Double) option.getValue());
		} else if (TypeConstants.BOOLEAN_TYPE2.equals(type)) {
			optionValueJson.addProperty("value", (Boolean) option.getValue());
		} else if (TypeConstants.INTEGER_TYPE2.equals(type)) {
			optionValueJson.addProperty("value", (Integer) option.getValue());
		} else if (TypeConstants.KEYED_GROUP_TYPE2.equals(type)) {
			KeyedGroup keyedGroup = (KeyedGroup) option.getValue();
			optionValueJson.addProperty("value", serializeUserProperties(keyedGroup));
		} else if (TypeConstants.LONG_TYPE2.equals(type)) {
			optionValueJson.addProperty("value", (Long) option.getValue());
		} else if (TypeConstants.NAMED_SET_TYPE2.equals(type)) {
			optionValueJson.addProperty("value", serializeObjectValue((NamedSet) option.getValue()));
		} else {
			return "";
		}
		return optionValueJson.toString();
	}

	/**
	 * Each value is itself a JSON string holding one option entry, and entries that parse to null
	 * are dropped. The map key comes from the outer object, independent of the inner "key" field.
	 * Unparseable text gives null.
	 */
	public static OptionsStore parseEventProperties(String eventProperties) {
		JsonObject propertiesJson = JsonUtils.parseJsonObject(eventProperties);
		if (propertiesJson == null) {
			return null;
		}
		Map<String, OptionsReader.Option> properties = new HashMap<>();
		for (Map.Entry<String, JsonElement> entry : propertiesJson.entrySet()) {
			OptionsReader.Option<?> property = parsePropertyEntry(JsonUtils.asStringOrEmpty(entry.getValue()));
			if (property == null) {
				continue;
			}
			properties.put(entry.getKey(), property);
		}
		return new OptionsStore(properties);
	}

	/**
	 * Each option is stored as a nested JSON string under its map key, the shape
	 * parseEventProperties reads.
	 */
	public static String serializeEventProperties(OptionsStore properties) {
		JsonObject propertiesJson = new JsonObject();
		for (Map.Entry<String, OptionsReader.Option> entry : properties.getOptions().entrySet()) {
			propertiesJson.addProperty(entry.getKey(), serializePropertyEntry(entry.getValue()));
		}
		return propertiesJson.toString();
	}

	/**
	 * Accepts two shapes per key: the content-type/value object written by
	 * serializeUserProperties, or a bare primitive. Bare numbers always become NUMBER, never
	 * INTEGER. Objects with an unknown content type, and arrays, are dropped. A missing
	 * KEY_USER_PROPERTY gives an empty group, and a missing version gives 0.
	 */
	public static KeyedGroup parseUserProperties(String userProperties) {
		JsonObject userPropertiesJson = JsonUtils.parseJsonObject(userProperties);
		Map<String, KeyedGroup.Slot<?>> keyValueList = new HashMap<>();
		Integer version = JsonUtils.getInt(userPropertiesJson, "KEY_VERSION");
		JsonObject valuesJson = JsonUtils.getJsonObject(userPropertiesJson, "KEY_USER_PROPERTY");
		// A missing KEY_USER_PROPERTY is replaced by an empty object, so the loop simply does
		// nothing.
		for (Map.Entry<String, JsonElement> item : (valuesJson == null ? new JsonObject() : valuesJson).entrySet()) {
			final JsonElement values = item.getValue();
			if (values.isJsonObject()) {
				final JsonObject valueJson = values.getAsJsonObject();
				String type = JsonUtils.getString(valueJson, "KEY_USER_PROPERTY_CONTENT_TYPE");
				// Only the four content types below keep an entry. Any other result of fromString
				// drops the key.
				final ContentType contentType = ContentType.fromString(type);
				if (ContentType.BOOLEAN.equals(contentType)) {
					KeyedGroup.Slot<Boolean> slot = new KeyedGroup.Slot<>(ContentType.BOOLEAN);
					// The slot gets whatever getBoolean returns, with no default, unlike
					// parsePropertyEntry, which defaults to false. The same holds for the other
					// three typed branches.
					slot.setValue(JsonUtils.getBoolean(valueJson, "KEY_USER_PROPERTY_VALUE"));
					keyValueList.put(item.getKey(), slot);
				} else if (ContentType.INTEGER.equals(contentType)) {
					KeyedGroup.Slot<Number> slot = new KeyedGroup.Slot<>(ContentType.INTEGER);
					slot.setValue(JsonUtils.getInt(valueJson, "KEY_USER_PROPERTY_VALUE"));
					keyValueList.put(item.getKey(), slot);
				} else if (ContentType.NUMBER.equals(contentType)) {
					KeyedGroup.Slot<Number> slot = new KeyedGroup.Slot<>(ContentType.NUMBER);
					slot.setValue(JsonUtils.getDouble(valueJson, "KEY_USER_PROPERTY_VALUE"));
					keyValueList.put(item.getKey(), slot);
				} else if (ContentType.STRING.equals(contentType)) {
					KeyedGroup.Slot<String> slot = new KeyedGroup.Slot<>(ContentType.STRING);
					slot.setValue(JsonUtils.getString(valueJson, "KEY_USER_PROPERTY_VALUE"));
					keyValueList.put(item.getKey(), slot);
				}
			} else if (values.isJsonPrimitive()) {
				final JsonPrimitive valuePrimitive = (JsonPrimitive) values;
				if (valuePrimitive.isBoolean()) {
					KeyedGroup.Slot<Boolean> slot = new KeyedGroup.Slot<>(ContentType.BOOLEAN);
					slot.setValue(valuePrimitive.getAsBoolean());
					keyValueList.put(item.getKey(), slot);
				} else if (valuePrimitive.isNumber()) {
					// The Number is kept as Gson returns it, not converted to Double, while the
					// slot is still marked NUMBER.
					final Number numberValue = valuePrimitive.getAsNumber();
					KeyedGroup.Slot<Number> slot = new KeyedGroup.Slot<>(ContentType.NUMBER);
					slot.setValue(numberValue);
					keyValueList.put(item.getKey(), slot);
				} else if (valuePrimitive.isString()) {
					final String stringValue = valuePrimitive.getAsString();
					KeyedGroup.Slot<String> slot = new KeyedGroup.Slot<>(ContentType.STRING);
					slot.setValue(stringValue);
					keyValueList.put(item.getKey(), slot);
				}
			}
		}
		if (version == null) {
			version = 0;
		}
		return new KeyedGroup(keyValueList, version);
	}

	/**
	 * KEY_USER_PROPERTY is left out when there are no entries, and parseUserProperties reads that
	 * back as an empty group. An INTEGER slot is cast to Integer, so it must hold an Integer. Any
	 * content type other than BOOLEAN, NUMBER or INTEGER is written as a String.
	 */
	public static String serializeUserProperties(KeyedGroup properties) {
		JsonObject userPropertiesJson = new JsonObject();
		// The version is always written, so a round trip keeps it even for an empty group.
		userPropertiesJson.addProperty("KEY_VERSION", properties.getVersion());

		Map<String, KeyedGroup.Slot<?>> keyValueList = properties.getEntries();
		if (keyValueList.size() > 0) {
			JsonObject keyValueListJson = new JsonObject();
			for (Map.Entry<String, KeyedGroup.Slot<?>> entry : keyValueList.entrySet()) {
				KeyedGroup.Slot<?> slot = entry.getValue();
				JsonObject valueJson = new JsonObject();
				// The content type is written by its getValue() string, which parseUserProperties
				// turns back with ContentType.fromString.
				valueJson.addProperty("KEY_USER_PROPERTY_CONTENT_TYPE", slot.getContentType().getValue());
				if (ContentType.BOOLEAN.equals(slot.getContentType())) {
					valueJson.addProperty("KEY_USER_PROPERTY_VALUE", (Boolean) slot.getValue());
				} else if (ContentType.NUMBER.equals(slot.getContentType())) {
					// NUMBER values are written as a plain Number, so the reader's getDouble gives
					// back a Double.
					valueJson.addProperty("KEY_USER_PROPERTY_VALUE", (Number) slot.getValue());
				} else if (ContentType.INTEGER.equals(slot.getContentType())) {
					valueJson.addProperty("KEY_USER_PROPERTY_VALUE", (Integer) slot.getValue());
				} else {
					valueJson.addProperty("KEY_USER_PROPERTY_VALUE", (String) slot.getValue());
				}
				keyValueListJson.add(entry.getKey(), valueJson);
			}
			userPropertiesJson.add("KEY_USER_PROPERTY", keyValueListJson);
		}
		return userPropertiesJson.toString();
	}

}
