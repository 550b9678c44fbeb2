/*
 * Wires the configuration services into an action-builder module. onCreate looks up settings,
 * session editor, store task, module config, key types and playback state, and keeps all but the
 * last in fields. When the settings are editable, it also seeds them with the playback URL and the
 * module name. getBuilder then hands out UserPropertyEditor instances over the same settings, and
 * getRecord builds a fresh ConfigValueProvider wrapped in a ConfigValueOverlay. Both read fields
 * that onCreate fills, so they need a successful onCreate first.
 */
package net.vallara.autopilot.core.config.provider;

import app.engine.model.OptionsReader;
import app.engine.editor.SessionEditor;
import app.engine.task.ConfigKeyTypes;
import app.engine.task.StoreTask;
import net.vallara.autopilot.core.def.event.action.ActionHandler;
import net.vallara.autopilot.core.def.event.builder.ActionBuilder;
import net.vallara.autopilot.core.def.event.builder.ActionBuilderBase;
import net.vallara.autopilot.module.base.model.ModuleConfig;
import net.vallara.autopilot.module.base.playback.PlaybackState;
import net.vallara.autopilot.module.base.service.state.settings.ModuleSettings;

public class ConfigModule extends ActionBuilderBase {
    private ModuleSettings baseConfig;
    private StoreTask eventBus;
    private SessionEditor sdkStorage;
    private ModuleConfig topicStore;
    private ConfigKeyTypes configListener;

    @Override
    public boolean onCreate() {
        // Each lookup returns false at the first missing service, so after a failed onCreate the
        // fields looked up after it stay null.
        baseConfig = getService(ModuleSettings.class);
        if (baseConfig == null) {
            return false;
        }
        sdkStorage = getService(SessionEditor.class);
        if (sdkStorage == null) {
            return false;
        }
        eventBus = getService(StoreTask.class);
        if (eventBus == null) {
            return false;
        }
        topicStore = getService(ModuleConfig.class);
        if (topicStore == null) {
            return false;
        }
        configListener = getService(ConfigKeyTypes.class);
        if (configListener == null) {
            return false;
        }
        PlaybackState playbackState = getService(PlaybackState.class);
        if (playbackState == null) {
            return false;
        }
        // Seeding runs only when the settings report editable; the URL and name go through one
        // editor and are applied together.
        if (baseConfig.isEditable()) {
            ModuleSettings.SettingsEditor editor = baseConfig.getEditor();
            editor.setUrl(playbackState.getUrl());
            editor.setName(getModuleInfo().getName());
            editor.apply();
        }
        return true;
    }

    /**
     * Each call returns a new editor with its own lazily loaded group. A null ActionHandler means
     * commit sends no events.
     */
    @Override
    public ActionBuilder getBuilder() {
        return new UserPropertyEditor(baseConfig, getService(ActionHandler.class), topicStore.getContent());
    }

    @Override
    public OptionsReader getRecord() {
        // A new provider per call reruns its constructor, reloading every key and repeating the
        // expiry check; the overlay then tracks which keys this caller reads.
        return new ConfigValueOverlay(new ConfigValueProvider(eventBus, sdkStorage, baseConfig, configListener));
    }

    @Override
    public void onSetup() {

    }
}
