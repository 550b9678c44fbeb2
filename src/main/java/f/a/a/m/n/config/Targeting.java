package f.a.a.m.n.config;

import app.util.CollectionUtils;

import java.util.Map;

/**
 * Conditions and condition groups keyed by name, plus an enabled flag.
 */
public final class Targeting {
    private final Map<String, Condition> conditions;
    private final Map<String, ConditionGroup> groups;
    private final boolean enabled;

    public Targeting(Map<String, Condition> conditions, Map<String, ConditionGroup> groups, boolean enabled) {
        this.conditions = CollectionUtils.copyMap(conditions);
        this.groups = CollectionUtils.copyMap(groups);
        this.enabled = enabled;

    }

    public Map<String, Condition> getConditions() {
        return conditions;
    }

    public Map<String, ConditionGroup> getGroups() {
        return groups;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * A named set of conditions, keyed by string like the top-level conditions map.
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
     * One condition key and its required flag.
     */
    public static final class Condition {
        private final String key;
        private final boolean required;

        public Condition(String key, boolean required) {
            this.key = key;
            this.required = required;
        }

        public String getKey() {
            return key;
        }

        public boolean isRequired() {
            return required;
        }
    }
}
