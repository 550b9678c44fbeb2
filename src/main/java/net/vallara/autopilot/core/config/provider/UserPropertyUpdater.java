/*
 * Builds a new KeyedGroup from an existing one with one key set to a typed slot. It copies the
 * entries first, so the input group's map is left untouched. Each variant bumps the version by
 * one. Example: a group at version 3 with keys a and b, given withInt(group, "b", 7), yields
 * version 4 where b holds an INTEGER slot with 7 and a is unchanged.
 */
package net.vallara.autopilot.core.config.provider;

import f.a.a.m.n.config.ConfigItem;
import app.engine.model.KeyedGroup;

import java.util.HashMap;
import java.util.Map;

public final class UserPropertyUpdater {
    static KeyedGroup withDouble(KeyedGroup store, String key, double value) {
        Map<String, KeyedGroup.Slot<?>> entries = new HashMap<>(store.getEntries());

        // Double values are stored in a NUMBER slot, not a DOUBLE one.
        KeyedGroup.Slot<Double> slot = new KeyedGroup.Slot<>(ConfigItem.ContentType.NUMBER);
        slot.setValue(value);
        // An existing key is replaced outright, not merged.
        entries.put(key, slot);
        return new KeyedGroup(entries, store.getVersion() + 1);
    }

    static KeyedGroup withInt(KeyedGroup store, String key, int value) {
        Map<String, KeyedGroup.Slot<?>> entries = new HashMap<>(store.getEntries());

        KeyedGroup.Slot<Integer> slot = new KeyedGroup.Slot<>(ConfigItem.ContentType.INTEGER);
        slot.setValue(value);
        entries.put(key, slot);
        return new KeyedGroup(entries, store.getVersion() + 1);
    }

    static KeyedGroup withString(KeyedGroup store, String key, String value) {
        Map<String, KeyedGroup.Slot<?>> entries = new HashMap<>(store.getEntries());

        KeyedGroup.Slot<String> slot = new KeyedGroup.Slot<>(ConfigItem.ContentType.STRING);
        slot.setValue(value);
        entries.put(key, slot);
        return new KeyedGroup(entries, store.getVersion() + 1);
    }

    static KeyedGroup withBoolean(KeyedGroup store, String key, boolean value) {
        Map<String, KeyedGroup.Slot<?>> entries = new HashMap<>(store.getEntries());

        KeyedGroup.Slot<Boolean> slot = new KeyedGroup.Slot<>(ConfigItem.ContentType.BOOLEAN);
        slot.setValue(value);
        entries.put(key, slot);
        return new KeyedGroup(entries, store.getVersion() + 1);
    }
}
