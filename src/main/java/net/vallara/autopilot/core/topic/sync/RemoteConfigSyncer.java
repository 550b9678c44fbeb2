/*
 * Moves topic configs from the record cache into the message model. The constructor stores its
 * collaborators and calls syncIfNeeded at once, and that call syncs only when the settings
 * record's flag is explicitly false. During a sync, each cached config gets an elapsed time
 * measured from ModuleConfig's expire time and is then matched against the rule model. A config
 * that does not match can still be kept if the defaults give it at least one rule. The kept
 * configs are added as messages and the cache is cleared. applyOverrides writes back the cached
 * configs that any override matches.
 */
package net.vallara.autopilot.core.topic.sync;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.autopilot.base.data.TopicConfig;
import app.engine.shared.base.storage.keys.TaskRegistry;
import f.a.a.m.n.request.Kind;
import net.vallara.autopilot.core.cache.model.record.RecordModel;
import net.vallara.autopilot.core.cache.model.rule.RuleModel;
import net.vallara.autopilot.core.data.model.message.MessageModel;
import net.vallara.autopilot.core.feature.topic.record.model.TopicEntry;
import net.vallara.autopilot.module.base.service.topic.record.RecordModule;
import net.vallara.autopilot.module.base.model.ModuleConfig;

public class RemoteConfigSyncer {
    private final MessageModel remoteStore;
    private final RecordModel topicCache;
    private final RuleModel localStore;
    /**
     * This record's flag decides whether the constructor and syncIfNeeded perform a sync.
     */
    private final RecordModule settingsRecord;
    private final ModuleConfig metaRecord;
    /**
     * These defaults are applied only to configs that the rule model does not allow.
     */
    private final TaskRegistry defaults;

    public RemoteConfigSyncer(MessageModel remoteStore, RecordModel topicCache,
                              RuleModel localStore, RecordModule settingsRecord,
                              ModuleConfig metaRecord, TaskRegistry defaults) {
        this.remoteStore = remoteStore;
        this.topicCache = topicCache;
        this.localStore = localStore;
        this.settingsRecord = settingsRecord;
        this.metaRecord = metaRecord;
        this.defaults = defaults;

        // Syncing runs inside the constructor, so every collaborator passed in must already be
        // usable.
        syncIfNeeded();
    }

    /**
     * TOPIC reads getRules().get(0), so such a config needs at least one rule or this throws. Any
     * other kind never matches.
     */
    private static boolean matchesRule(RuleModel localStore, TopicConfig topicConfig) {
        // An APP config is allowed on its name alone.
        if (Kind.APP.equals(topicConfig.getKind())) {
            return localStore.isAllowed(topicConfig.getName());
        } else if (Kind.TOPIC.equals(topicConfig.getKind())) {
            return localStore.isAllowedWithSub(topicConfig.getRules().get(0).getTopicId(), topicConfig.getName());
        }
        return false;
    }

    private void partitionTopics(List<TopicConfig> source, List<TopicConfig> allowed, List<TopicConfig> denied) {
        for (TopicConfig config : source) {
            // The expire time is read once per config, and a null value counts as 0, which makes
            // elapsed equal the config timestamp; for example, timestamp 5000 and expire time 2000
            // give 3000.
            Long configTime = metaRecord.getExpireTime();
            if (configTime == null) {
                configTime = 0L;
            }

            long elapsed = config.getTimestamp() - configTime;

            TopicEntry entry = new TopicEntry(config);
            // The label is cleared on the entry before any copy is produced by toConfig.
            entry.setLabel(null);
            entry.setElapsed(elapsed);

            if (matchesRule(localStore, config)) {
                allowed.add(entry.toConfig());
            } else {
                // If applying the defaults leaves at least one rule on the entry, the config is
                // kept; if it leaves none, the config goes to the denied list.
                entry.applyDefaults(defaults);
                if (entry.getRules().size() > 0) {
                    allowed.add(entry.toConfig());
                } else {
                    denied.add(entry.toConfig());
                }
            }
        }
    }

    /**
     * Every override is tested against every cached entry, and only the entries that matched at
     * least one override are written back with putAll.
     */
    public void applyOverrides(Map<String, String> overrides) {
        List<TopicConfig> cached = topicCache.getAll();
        List<TopicConfig> updated = new ArrayList<>();

        for (TopicConfig config : cached) {
            boolean touched = false;

            TopicEntry entry = new TopicEntry(config);
            for (Map.Entry<String, String> override : overrides.entrySet()) {
                if (entry.matches(override.getKey(), override.getValue())) {
                    touched = true;
                }
            }

            if (touched) {
                updated.add(entry.toConfig());
            }
        }

        topicCache.putAll(updated);
    }

    public void syncTopics() {
        List<TopicConfig> pending = topicCache.getAll();
        // An empty cache returns early without calling clear.
        if (pending.isEmpty()) {
            return;
        }

        List<TopicConfig> allowed = new ArrayList<>();
        List<TopicConfig> denied = new ArrayList<>();

        partitionTopics(pending, allowed, denied);

        for (TopicConfig config : allowed) {
            remoteStore.addMessage(config);
        }
        // Only the allowed configs become messages; the denied list is not used after
        // partitioning, so those configs are dropped when the cache is cleared.
        topicCache.clear();
    }

    public void syncIfNeeded() {
        // A null flag counts as true, so a sync happens only when the flag is stored as false.
        Boolean needed = settingsRecord.getFlag();
        if (needed == null) {
            needed = true;
        }

        if (!needed) {
            syncTopics();
        }
    }
}
