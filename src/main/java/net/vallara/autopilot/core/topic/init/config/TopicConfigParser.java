/*
 * Turns the stored config response into two RuleResponse results for a ResultListener. run goes
 * ahead only on first launch or in debug mode. It also needs the ModuleConfig, PlaybackState,
 * TaskEvents and RecordSource services and a config response to be present. It first sends a basic
 * response with the autopilot identifiers, the global config holder, a key list per placement, the
 * recorded topic keys the config no longer lists, the event-to-topic table and the topic records.
 * It then sends a second response with the TopicInfo placements built from those records.
 */
package net.vallara.autopilot.core.topic.init.config;

import android.text.TextUtils;

import app.autopilot.base.ModuleProvider;

import app.autopilot.sdk.base.engine.task.TaskEvents;

import app.util.Logger;

import f.a.a.m.n.config.ConfigHolder;
import f.a.a.m.n.config.ConfigResponse;
import f.a.a.m.n.placement.Channel;
import app.autopilot.sdk.base.data.placement.Placement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.autopilot.base.data.AliasList;
import app.autopilot.base.data.KeyList;
import app.autopilot.base.data.Record;
import app.autopilot.sdk.base.data.TopicInfo;

import net.vallara.autopilot.module.base.framework.result.rule.PlacementFactory;
import net.vallara.autopilot.module.base.framework.result.rule.ResultListener;
import net.vallara.autopilot.core.topic.init.config.AutopilotInfo;
import net.vallara.autopilot.module.base.framework.result.rule.response.RuleResponse;
import net.vallara.autopilot.module.base.framework.service.record.RecordSource;
import net.vallara.autopilot.module.base.model.ModuleConfig;
import net.vallara.autopilot.module.base.playback.PlaybackState;
import net.vallara.autopilot.module.base.provider.ActionHandler;

public final class TopicConfigParser extends ActionHandler {

    public TopicConfigParser(ModuleProvider cachedConfig) {
        super(cachedConfig);
    }

    /**
     * Adds the topic under the event, creating the set on first use. A null map or an empty event
     * or topic is ignored, and the set drops duplicate topics.
     */
    private void addTopicEvent(Map<String, Set<String>> eventMap, String event, String topic) {
        if (eventMap == null || TextUtils.isEmpty(event) || TextUtils.isEmpty(topic)) {
            return;
        }

        Set<String> topics = eventMap.get(event);
        if (topics == null) {
            topics = new HashSet<>();
        }
        topics.add(topic);
        // The put matters only when the set was just created; re-putting an existing set changes
        // nothing.
        eventMap.put(event, topics);
    }

    /**
     * Pass one maps each placement's excludes events to that placement's key and collects the keys
     * whose channel is default-origin. Pass two assigns the default-origin set to every response
     * tag and to the four global task events.
     */
    private Map<String, Set<String>> buildEventTopicMap(TaskEvents taskEvents, ConfigResponse response) {
        Map<String, Set<String>> eventMap = new HashMap<>();
        Set<String> defaultOriginTopics = new HashSet<>();

        for (Placement placement : response.getRules()) {
            String topic = placement.getKey();
            Channel channel = placement.getChannel();
            if (channel != null && channel.isDefaultOrigin()) {
                defaultOriginTopics.add(topic);
            }
            List<String> events = placement.getExcludes();
            if (events == null) {
                continue;
            }
            for (String event : events) {
                addTopicEvent(eventMap, event, topic);
            }
        }

        // Copied so that adding the global events below does not change the response's own tag
        // list.
        List<String> tags = new ArrayList<>(response.getTags());
        // add global events
        List<String> events = Arrays.asList(taskEvents.getStartEvent(),
                taskEvents.getStopEvent(), taskEvents.getInstallEvent(), taskEvents.getUpdateEvent());
        // The contains check keeps a global event that is already a tag from being listed twice;
        // null or empty events are skipped in the next loop.
        for (String event : events) {
            if (!tags.contains(event)) {
                tags.add(event);
            }
        }

        // One read-only set instance is shared as the value of every tag entry.
        Set<String> unmodifiableDefaultOriginTopics = Collections.unmodifiableSet(defaultOriginTopics);
        for (String tag : tags) {
            if (TextUtils.isEmpty(tag)) {
                continue;
            }
            // A global tag replaces any per-placement entry. For example, if placement p1 excludes
            // "open", p2 is default-origin and the tags include "open", the entry for "open" ends
            // as {p2}, p1 is dropped and the conflict is logged.
            Set<String> rejectedTopics = eventMap.put(tag, unmodifiableDefaultOriginTopics);
            if (rejectedTopics != null) {
                Logger.wtf("EventName : '%s' is defined in both global app event and topic app event node", tag);
            }
        }
        return eventMap;
    }

    /**
     * Entry order follows HashMap iteration, not config order; each topic set is copied into a new
     * list.
     */
    private List<AliasList> buildEventList(TaskEvents taskEvents, ConfigResponse response) {
        List<AliasList> events = new ArrayList<>();
        Map<String, Set<String>> eventMap = buildEventTopicMap(taskEvents, response);
        for (Map.Entry<String, Set<String>> entry : eventMap.entrySet()) {
            events.add(new AliasList(entry.getKey(), new ArrayList<>(entry.getValue())));
        }
        return events;
    }

    private ConfigHolder getGlobalConfig(ConfigResponse configResponse) {
        return configResponse.getContentType();
    }

    /**
     * Lists the keys of local records that no placement carries. For example, records a, b and c
     * with placements a and c give [b]. A record key that appears twice is listed twice.
     */
    private List<String> findMissingTopics(RecordSource source, ConfigResponse configResponse) {
        List<Placement> remoteRecords = configResponse.getRules();
        List<String> missingRecord = new ArrayList<>();
        Set<String> behaviorRecords = new HashSet<>();
        if (remoteRecords.size() > 0) {
            for (Placement topicNode : remoteRecords) {
                behaviorRecords.add(topicNode.getKey());
            }
        }
        for (Record record : source.getRecords()) {
            if (!behaviorRecords.contains(record.getKey())) {
                missingRecord.add(record.getKey());
            }
        }
        return missingRecord;
    }


    /**
     * Only placements whose key survived buildTopicMap, meaning they had a channel, become
     * TopicInfo; a null result from PlacementFactory is skipped.
     */
    private List<TopicInfo> createTopicInfos(ConfigResponse configResponse, Map<String, Record> map) {
        List<Placement> remoteRecords = configResponse.getRules();
        if (remoteRecords.size() <= 0) {
            return Collections.emptyList();
        }
        List<TopicInfo> topics = new ArrayList<>();
        for (Placement node : remoteRecords) {
            String key = node.getKey();
            Record record = map.get(key);
            if (record == null) {
                continue;
            }
            TopicInfo topicInfo = PlacementFactory.create(key, node, true);
            if (topicInfo != null) {
                topics.add(topicInfo);
            }
        }
        return topics;
    }

    /**
     * Builds one KeyList per placement from its includes, with null treated as empty. Unlike
     * buildTopicMap, this does not filter out placements without a channel.
     */
    private List<KeyList> createTopicNodes(ConfigResponse configResponse) {
        List<Placement> remoteRecords = configResponse.getRules();
        if (remoteRecords.size() <= 0) {
            return Collections.emptyList();
        }
        List<KeyList> topicNodes = new ArrayList<>();
        for (Placement node : remoteRecords) {
            String key = node.getKey();
            List<String> behaviors = node.getIncludes();
            if (behaviors == null) {
                behaviors = Collections.emptyList();
            }
            KeyList topicNode = new KeyList(key, behaviors);
            topicNodes.add(topicNode);
        }
        return topicNodes;
    }

    /**
     * Placements without a channel are left out. When a key repeats, the later placement's record
     * replaces the earlier one.
     */
    private Map<String, Record> buildTopicMap(ConfigResponse configResponse) {
        List<Placement> remoteRecords = configResponse.getRules();
        if (remoteRecords.size() <= 0) {
            Logger.wtf("Node 'topics' is missing, please update the SDK config file.");
            // An empty map here also makes createTopicInfos yield no placements.
            return Collections.emptyMap();
        }
        Map<String, Record> map = new HashMap<>();
        for (Placement node : remoteRecords) {
            String key = node.getKey();
            Channel channel = node.getChannel();
            if (channel == null) {
                continue;
            }
            Record record = new Record(key, channel, "", node.getFilter());
            map.put(key, record);
        }
        return map;
    }

    /**
     * The response message is used as the json id and the status code as the autopilot id. A
     * missing value is logged and replaced by an empty string or 0.
     */
    private AutopilotInfo buildAutopilotInfo(ConfigResponse configResponse) {
        String jsonID = configResponse.getMessage();
        if (TextUtils.isEmpty(jsonID)) {
            Logger.wtf("Node 'json_id' is missing, please update the SDK config file.");
            jsonID = "";
        }
        Integer autopilotID = configResponse.getStatusCode();
        if (autopilotID == null) {
            Logger.wtf("Node 'autopilot_id' is missing, please update the SDK config file.");
            autopilotID = 0;
        }
        return new AutopilotInfo(configResponse.getGroup(), jsonID, autopilotID);
    }

    @Override
    public void run(final ValueProvider valueProvider, final ResultListener resultListener) {
        // Each missing service ends the run silently, with no result sent.
        ModuleConfig appConfig = context.getService(ModuleConfig.class);
        if (appConfig == null) {
            return;
        }
        PlaybackState playback = context.getService(PlaybackState.class);
        if (playback == null) {
            return;
        }
        // The enabled flag is read as first launch; in debug mode the parse runs on every launch.
        final boolean isFirstLaunch = appConfig.isEnabled();
        if (!isFirstLaunch && !appConfig.isDebug()) {
            return;
        }
        String lastAppVersion = appConfig.getChannel();
        String appVersion = playback.getUrl();
        Logger.debug("AP_Sdk_Init_Upgrade", "Initialize lastAppVersion: '%s', appVersion: '%s', isFirstLaunch = %s",
                lastAppVersion, appVersion, isFirstLaunch);

        TaskEvents taskEvents = context.getService(TaskEvents.class);
        if (taskEvents == null) {
            return;
        }
        RecordSource cachedTopicSource = context.getService(RecordSource.class);
        if (cachedTopicSource == null) {
            return;
        }

        ConfigResponse configResponse = valueProvider.get();
        if (configResponse == null) {
            return;
        }

        // 1. build global config items
        ConfigHolder configHolder = getGlobalConfig(configResponse);

        // 2. build topic list indexed by topic key
        Map<String, Record> topicMap = buildTopicMap(configResponse);

        // 3. build autopilot info
        RuleResponse.Builder basicResponse = new RuleResponse.Builder();
        basicResponse.setAutopilotInfo(buildAutopilotInfo(configResponse));
        basicResponse.setConfigHolder(configHolder);
        basicResponse.setTopicNodes(createTopicNodes(configResponse));
        basicResponse.setMissingTopics(findMissingTopics(cachedTopicSource, configResponse));
        basicResponse.setEventList(buildEventList(taskEvents, configResponse));
        // The records go out as a new list built from the map's values.
        basicResponse.setTopicRecords(new ArrayList<>(topicMap.values()));
        // The basic response is delivered first, before any TopicInfo is built.
        resultListener.onResult(basicResponse.build());

        // 4. build placements
        RuleResponse.Builder advancedResponse = new RuleResponse.Builder();
        // The placements are built from the same topicMap and delivered as a separate, second
        // result.
        advancedResponse.setPlacements(createTopicInfos(configResponse, topicMap));
        resultListener.onResult(advancedResponse.build());
    }
}
