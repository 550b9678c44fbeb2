/*
 * Stages typed user-property writes, checked against property definitions, and persists them on
 * commit. The constructor indexes the definitions by each item's getType() value. Each put checks
 * that the property exists and that its definition's getName() equals the setter's content type.
 * For doubles and strings it also checks that the value is in the definition's allowed list, when
 * that list is non-empty. An accepted write replaces userPropertyStore with a copied group from
 * UserPropertyUpdater and stages it on the settings editor. commit applies the editor and sends a
 * flag event if the last put succeeded.
 */
package net.vallara.autopilot.core.config.provider;

import app.autopilot.base.data.ProviderType;
import f.a.a.m.n.config.ConfigGroup;
import f.a.a.m.n.config.ConfigItem;
import app.engine.model.KeyedGroup;
import app.util.CollectionUtils;
import app.util.Logger;
import net.vallara.autopilot.core.def.event.action.ActionHandler;
import net.vallara.autopilot.core.def.event.builder.ActionBuilder;
import net.vallara.autopilot.module.base.service.state.settings.ModuleSettings;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 更新本地用户自定义字段
 */
public class UserPropertyEditor implements ActionBuilder {
    private final ModuleSettings moduleConfig;
    private final ModuleSettings.SettingsEditor propertyEditor;
    private final ActionHandler eventLogger;
    /**
     * Unmodifiable. When no definitions are given it is empty, so every put fails as not found.
     */
    private final Map<String, ConfigItem> definitionsByName;
    /**
     * Reflects only the most recent put call. commit reports events based on that call alone.
     */
    private boolean lastWriteSucceeded;

    /**
     * Loaded from the module settings on the first accepted write and carried forward after that,
     * so several puts on one editor build up one group.
     */
    private KeyedGroup userPropertyStore;

    UserPropertyEditor(ModuleSettings settings, ActionHandler eventLogger, ConfigGroup definitions) {
        lastWriteSucceeded = false;
        moduleConfig = settings;
        propertyEditor = settings.getEditor();
        this.eventLogger = eventLogger;
        Map<String, ConfigItem> properties = new HashMap<>();
        if (definitions != null) {
            for (ConfigItem property : definitions.getItems()) {
                // If two items share a getType() value, the later one wins.
                properties.put(property.getType(), property);
            }
        }
        definitionsByName = CollectionUtils.unmodifiableMap(properties);
    }

    private void logMissingProperty(String propertyName) {
        Logger.wtf("setUserProperty error: user property '%s' is not found.", propertyName);
    }

    private void logTypeMismatch(String propertyName, ConfigItem.ContentType typeInDefinition, ConfigItem.ContentType typeOfSetter) {
        Logger.wtf("setUserProperty error: set user property '%s' with a value of type '%s', but the type of the user property is '%s'."
                , propertyName, typeOfSetter.getValue(), typeInDefinition.getValue());
    }

    private void logInvalidValue(String propertyName, String propertyValue) {
        Logger.wtf("setUserProperty error: value '%s' is not found in user property '%s'.", propertyValue, propertyName);
    }

    private boolean setBooleanProperty(String propertyName, boolean propertyValue) {
        ConfigItem def = definitionsByName.get(propertyName);
        if (def != null) {
            // Here the definition's getName() holds the content type; a mismatch is logged and
            // nothing is staged.
            if (def.getName().equals(ConfigItem.ContentType.BOOLEAN)) {
                if (userPropertyStore == null) {
                    userPropertyStore = moduleConfig.getGroup();
                    if (userPropertyStore == null) {
                        // With no stored group, writes start from an empty group at version 0.
                        userPropertyStore = new KeyedGroup(Collections.<String, KeyedGroup.Slot>emptyMap(), 0);
                    }
                }
                userPropertyStore = UserPropertyUpdater.withBoolean(userPropertyStore, propertyName, propertyValue);
                // The value is only staged on the editor here; commit's apply() persists it.
                propertyEditor.setGroup(userPropertyStore);
                return true;
            } else {
                logTypeMismatch(propertyName, def.getName(), ConfigItem.ContentType.BOOLEAN);
            }
        } else {
            logMissingProperty(propertyName);
        }
        return false;
    }

    private boolean setIntProperty(String propertyName, int propertyValue) {
        ConfigItem def = definitionsByName.get(propertyName);
        if (def != null) {
            if (def.getName().equals(ConfigItem.ContentType.INTEGER)) {
                if (userPropertyStore == null) {
                    userPropertyStore = moduleConfig.getGroup();
                    if (userPropertyStore == null) {
                        userPropertyStore = new KeyedGroup(Collections.<String, KeyedGroup.Slot>emptyMap(), 0);
                    }
                }
                userPropertyStore = UserPropertyUpdater.withInt(userPropertyStore, propertyName, propertyValue);
                propertyEditor.setGroup(userPropertyStore);
                return true;
            } else {
                logTypeMismatch(propertyName, def.getName(), ConfigItem.ContentType.INTEGER);
            }
        } else {
            logMissingProperty(propertyName);
        }
        return false;
    }

    private boolean setDoubleProperty(String propertyName, double propertyValue) {
        ConfigItem def = definitionsByName.get(propertyName);
        if (def != null) {
            if (def.getName().equals(ConfigItem.ContentType.DOUBLE)) {
                // An empty allowed list accepts any double.
                if (def.getItems().size() > 0) {
                    boolean exist = false;
                    for (ConfigItem.Item item : def.getItems()) {
                        // Each allowed value is parsed and compared as a string, so an allowed "1"
                        // becomes 1.0 and matches putDouble(1.0); a non-numeric entry makes
                        // parseDouble throw NumberFormatException.
                        double value = Double.parseDouble(item.getValue());
                        if (String.valueOf(value).equals(String.valueOf(propertyValue))) {
                            exist = true;
                            break;
                        }
                    }

                    if (!exist) {
                        logInvalidValue(propertyName, String.valueOf(propertyValue));
                        return false;
                    }
                }
                if (userPropertyStore == null) {
                    userPropertyStore = moduleConfig.getGroup();
                    if (userPropertyStore == null) {
                        userPropertyStore = new KeyedGroup(Collections.<String, KeyedGroup.Slot>emptyMap(), 0);
                    }
                }
                userPropertyStore = UserPropertyUpdater.withDouble(userPropertyStore, propertyName, propertyValue);
                propertyEditor.setGroup(userPropertyStore);
                return true;
            } else {
                logTypeMismatch(propertyName, def.getName(), ConfigItem.ContentType.DOUBLE);
            }
        } else {
            logMissingProperty(propertyName);
        }
        return false;
    }

    private boolean setStringProperty(String propertyName, String propertyValue) {
        ConfigItem def = definitionsByName.get(propertyName);
        if (def != null) {
            if (def.getName().equals(ConfigItem.ContentType.STRING)) {
                if (def.getItems().size() > 0) {
                    boolean exist = false;
                    for (ConfigItem.Item element : def.getItems()) {
                        String str = element.getValue();
                        // The match is exact and case-sensitive, and a null value never matches a
                        // non-empty list.
                        if (str.equals(propertyValue)) {
                            exist = true;
                            break;
                        }
                    }

                    if (!exist) {
                        logInvalidValue(propertyName, propertyValue);
                        return false;
                    }
                }

                if (userPropertyStore == null) {
                    userPropertyStore = moduleConfig.getGroup();
                    if (userPropertyStore == null) {
                        userPropertyStore = new KeyedGroup(Collections.<String, KeyedGroup.Slot>emptyMap(), 0);
                    }
                }

                userPropertyStore = UserPropertyUpdater.withString(userPropertyStore, propertyName, propertyValue);
                propertyEditor.setGroup(userPropertyStore);
                return true;
            } else {
                logTypeMismatch(propertyName, def.getName(), ConfigItem.ContentType.STRING);
            }
        } else {
            logMissingProperty(propertyName);
        }
        return false;
    }

    @Override
    public ActionBuilder putDouble(String key, double value) {
        Logger.debug("AP_App_UserProperty", "Set userProperty, propertyName = '%s', propertyValue = '%s'", key, value);
        lastWriteSucceeded = setDoubleProperty(key, value);
        return this;
    }

    @Override
    public ActionBuilder putBoolean(String key, boolean value) {
        Logger.debug("AP_App_UserProperty", "Set userProperty, propertyName = '%s', propertyValue = '%s'", key, value);
        lastWriteSucceeded = setBooleanProperty(key, value);
        return this;
    }

    @Override
    public ActionBuilder putInt(String key, int value) {
        Logger.debug("AP_App_UserProperty", "Set levelProperty, propertyName = '%s', propertyValue = '%s'", key, value);
        lastWriteSucceeded = setIntProperty(key, value);
        return this;
    }

    @Override
    public ActionBuilder putString(String key, String value) {
        Logger.debug("AP_App_UserProperty", "Set userProperty, propertyName = '%s', propertyValue = '%s'", key, value);
        lastWriteSucceeded = setStringProperty(key, value);
        return this;
    }

    @Override
    public ActionBuilder build() {
        // Clears the editor's changed flag and returns this same editor, so later puts still stage
        // on it.
        propertyEditor.setChanged(false);
        return this;
    }

    @Override
    public void commit(boolean flag) {
        // apply runs whatever the puts returned, so groups staged by earlier accepted writes are
        // applied even after a failed put.
        propertyEditor.apply();
        // Example: an accepted putInt, then a putString for an unknown name, then commit(true)
        // applies the staged int but sends no event.
        if (eventLogger != null && lastWriteSucceeded) {
            if (flag) {
                eventLogger.handle(ProviderType.FLAG_SET);
            } else {
                eventLogger.handle(ProviderType.FLAG_CLEARED);
            }
        }
    }
}
