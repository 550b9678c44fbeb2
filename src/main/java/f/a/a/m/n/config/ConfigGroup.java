/*
 * Wraps a list of ConfigItem entries, kept as passed and returned by getItems.
 */
package f.a.a.m.n.config;

import java.util.List;

public class ConfigGroup {
    private final List<ConfigItem> items;

    public ConfigGroup(List<ConfigItem> items) {
        this.items = items;
    }

    public List<ConfigItem> getItems() {
        return items;
    }
}
