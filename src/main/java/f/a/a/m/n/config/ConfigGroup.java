package f.a.a.m.n.config;

import java.util.List;

/**
 * Holds the list of ConfigItems exactly as the caller passed it.
 */
public class ConfigGroup {
    private final List<ConfigItem> groups;

    public ConfigGroup(List<ConfigItem> groups) {
        this.groups = groups;
    }

    public List<ConfigItem> getGroups() {
        return groups;
    }
}
