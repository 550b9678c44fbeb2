/*
 * Keeps the app's user properties as one KeyedGroup stored in the SessionEditor under the custom
 * audience key, and hands them to config requests as a single option. Writes go through a
 * PropertyBuilder, which reads the stored group once, applies each put through UserPropertyUpdater
 * and writes the result back only on commit.
 */
package net.vallara.autopilot.core.config.provider;

import app.engine.editor.SessionEditor;
import app.engine.model.KeyedGroup;
import app.engine.model.OptionsReader;
import app.engine.model.OptionsStore;
import app.engine.task.TypeConstants;
import app.engine.task.TypeToken;
import net.vallara.autopilot.core.config.StorageKeys;
import net.vallara.autopilot.core.def.event.builder.ActionBuilder;
import net.vallara.autopilot.core.def.event.builder.ActionBuilderBase;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The user properties the app sets. They are kept as one KeyedGroup in the SessionEditor under the
 * custom user property key, the option the config requests are built from.
 */
public final class UserPropertyModule extends ActionBuilderBase {

    private static String propertiesKey() {
        return StorageKeys.getInstance().getCustomAudienceKey();
    }

    private KeyedGroup readProperties() {
        SessionEditor store = getService(SessionEditor.class);
        // With no SessionEditor or no stored group the result is an empty group at version 0, so
        // readers never get null.
        KeyedGroup properties = store != null ? store.getOption(propertiesKey(), TypeToken.KEYED_GROUP_TYPE) : null;
        return properties != null ? properties : new KeyedGroup(Collections.<String, KeyedGroup.Slot<?>>emptyMap(), 0);
    }

    @Override
    public ActionBuilder getBuilder() {
        return new PropertyBuilder();
    }

    /**
     * The stored user properties as a request option.
     */
    @Override
    public OptionsReader getRecord() {
        Map<String, OptionsReader.Option> options = new HashMap<>();
        // A new map on each call, the one TopicManager adds the customer user id to.
        options.put(propertiesKey(), new OptionsReader.Option<>(propertiesKey(), readProperties(), TypeConstants.KEYED_GROUP_TYPE2));
        return new OptionsStore(options);
    }

    @Override
    public void onSetup() {
    }

    /**
     * Each put raises the group's version; commit writes the group to the store.
     */
    private final class PropertyBuilder implements ActionBuilder {
        private KeyedGroup properties;

        /**
         * Read once per builder, at the first put; later puts build on this in-memory group, so
         * changes stored elsewhere meanwhile are not seen.
         */
        private KeyedGroup current() {
            if (properties == null) {
                properties = readProperties();
            }
            return properties;
        }

        @Override
        public ActionBuilder putInt(String key, int value) {
            properties = UserPropertyUpdater.withInt(current(), key, value);
            return this;
        }

        @Override
        public ActionBuilder putString(String key, String value) {
            properties = UserPropertyUpdater.withString(current(), key, value);
            return this;
        }

        @Override
        public ActionBuilder putDouble(String key, double value) {
            properties = UserPropertyUpdater.withDouble(current(), key, value);
            return this;
        }

        @Override
        public ActionBuilder putBoolean(String key, boolean value) {
            properties = UserPropertyUpdater.withBoolean(current(), key, value);
            return this;
        }

        @Override
        public void commit(boolean flag) {
            SessionEditor store = getService(SessionEditor.class);
            // A commit with no put writes nothing; the flag is not read.
            if (store != null && properties != null) {
                store.getEditor().put(propertiesKey(), properties).commit();
            }
        }

        @Override
        public ActionBuilder build() {
            // Returns the same builder, so further puts and commit still work on it.
            return this;
        }
    }
}
