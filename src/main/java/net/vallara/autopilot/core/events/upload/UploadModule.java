/*
 * Wires an EventUploader from seven services looked up at creation, and maps the module's start
 * and stop hooks to foreground and background uploads. If any service is missing, onCreate returns
 * false and no uploader is built, so onStart and onStop must only follow a successful onCreate.
 */
package net.vallara.autopilot.core.events.upload;

import app.engine.task.ConfigKeyTypes;
import app.engine.task.ModelTask;
import app.engine.task.StoreTask;

import net.vallara.autopilot.core.def.config.builder.ConfigBuilderBase;
import net.vallara.autopilot.core.events.upload.batch.EventUploader;
import net.vallara.autopilot.core.data.model.message.MessageModel;
import net.vallara.autopilot.module.base.model.ModuleConfig;
import net.vallara.autopilot.module.base.player.SessionController;

public final class UploadModule extends UploadModuleBase {

    /**
     * Stays null until onCreate reaches its last step, and onStart and onStop dereference it
     * without a check.
     */
    private EventUploader eventUploader;

    @Override
    public boolean onCreate() {
        // Each lookup returns false at the first missing service, so later services are never
        // requested and nothing is registered with the store or session.
        MessageModel eventStore = getService(MessageModel.class);
        if (eventStore == null) {
            return false;
        }

        SessionController session = getService(SessionController.class);
        if (session == null) {
            return false;
        }

        ModelTask networkClient = getService(ModelTask.class);
        if (networkClient == null) {
            return false;
        }

        ConfigBuilderBase configBuilder = getService(ConfigBuilderBase.class);
        if (configBuilder == null) {
            return false;
        }

        StoreTask storeTask = getService(StoreTask.class);
        if (storeTask == null) {
            return false;
        }

        ModuleConfig configStore = getService(ModuleConfig.class);
        if (configStore == null) {
            return false;
        }

        ConfigKeyTypes requestSettings = getService(ConfigKeyTypes.class);
        if (requestSettings == null) {
            return false;
        }

        // Constructing the uploader registers it with the store and the session and at once starts
        // a LAUNCH upload.
        eventUploader = new EventUploader(
                eventStore,
                session,
                networkClient,
                storeTask,
                configStore,
                requestSettings
        );
        // Reached only when all seven services were found and the uploader has registered itself
        // and started its first pass.
        return true;
    }

    @Override
    public void onStart() {
        // Uploads are tied to the module lifecycle here; each call runs a full collection pass
        // synchronously before returning.
        eventUploader.uploadOnForeground();
    }

    @Override
    public void onStop() {
        eventUploader.uploadOnBackground();
    }
}
