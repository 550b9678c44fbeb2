/*
 * Groups Condition entries for app events and for topics, plus a fallback flag. Each
 * ConditionGroup holds its own name-to-Condition map, and each Condition pairs an event key with a
 * sampled flag. Both maps here and the one in ConditionGroup go through CollectionUtils.copyMap.
 */
package f.a.a.m.n.config;

import app.util.CollectionUtils;

import java.util.Map;

/**
 * Which events are sampled: app events and each topic's events keyed by name, plus the default
 * for events not listed.
 */
public final class Targeting {
    private final Map<String, Condition> appEvents;
    private final Map<String, ConditionGroup> topicEvents;
    /**
     * Primitive, so it is never null, unlike a lookup in either map, which gives null for an
     * unknown key.
     */
    private final boolean sampledByDefault;

    public Targeting(Map<String, Condition> appEvents, Map<String, ConditionGroup> topicEvents, boolean sampledByDefault) {
        this.appEvents = CollectionUtils.copyMap(appEvents);
        this.topicEvents = CollectionUtils.copyMap(topicEvents);
        this.sampledByDefault = sampledByDefault;

    }

    public Map<String, Condition> getAppEvents() {
        return appEvents;
    }

    public Map<String, ConditionGroup> getTopicEvents() {
        return topicEvents;
    }

    public boolean isSampledByDefault() {
        return sampledByDefault;
    }

    /**
     * One topic's conditions under a name; the key in topicEvents and this name are set
     * separately, so nothing in this code makes them match.
     */
    public static final class ConditionGroup {
        private final Map<String, Condition> conditions;

        private final String name;

        public ConditionGroup(String name, Map<String, Condition> conditions) {
            this.name = name;
            this.conditions = CollectionUtils.copyMap(conditions);
        }

        public Map<String, Condition> getConditions() {
            return conditions;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * One event name and whether it is sampled.
     */
    public static final class Condition {
        private final String key;
        private final boolean sampled;

        public Condition(String key, boolean sampled) {
            this.key = key;
            this.sampled = sampled;
        }

        public String getKey() {
            return key;
        }

        public boolean isSampled() {
            return sampled;
        }
    }
}
