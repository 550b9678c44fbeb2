/*
 * Bundles a map of named Slots with an integer version, where each Slot pairs a fixed ContentType
 * with a value that stays settable. Equality and hashing read only the version.
 */
package app.engine.model;

import f.a.a.m.n.config.ConfigItem;
import app.util.CollectionUtils;

import java.util.Map;

public final class KeyedGroup {
    private final Map<String, Slot<?>> entries;
    private final int version;

    public KeyedGroup(Map<String, Slot<?>> entries, int version) {
        this.version = version;
        this.entries = CollectionUtils.copyMap(entries);
    }

    public Map<String, Slot<?>> getEntries() {
        return entries;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof KeyedGroup)) return false;
        // Entries are ignored: two groups with version 3 are equal even if their slots differ, and
        // changing a slot value never shifts the hash.
        return version == ((KeyedGroup) o).version;
    }

    @Override
    public int hashCode() {
        // Returning the version keeps hashCode consistent with equals.
        return version;
    }

    /**
     * The content type is fixed at construction, while value starts null and can be changed at any time,
     * even inside a group.
     */
    public static class Slot<T> {
        private final ConfigItem.ContentType contentType;
        private T value;

        public Slot(ConfigItem.ContentType contentType) {
            this.contentType = contentType;
        }

        public ConfigItem.ContentType getContentType() {
            return contentType;
        }

        public T getValue() {
            return value;
        }

        public void setValue(T value) {
            this.value = value;
        }
    }
}
