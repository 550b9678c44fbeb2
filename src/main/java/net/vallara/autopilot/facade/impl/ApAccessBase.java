package net.vallara.autopilot.facade.impl;

import app.autopilot.base.ModuleProvider;
import app.autopilot.base.data.ProviderType;
import app.autopilot.sdk.base.engine.task.TaskService;
import app.util.TaskScheduler;
import net.vallara.autopilot.core.def.AutopilotLoader;
import net.vallara.autopilot.core.def.event.action.ActionHandler;
import net.vallara.autopilot.core.def.event.builder.ActionBuilderBase;
import net.vallara.autopilot.facade.ApSdkApi;
import net.vallara.autopilot.facade.ConfigStore;
import net.vallara.autopilot.facade.MetricRecorder;
import net.vallara.autopilot.facade.ModuleHandle;
import net.vallara.autopilot.module.base.config.AbstractModuleManager;
import net.vallara.autopilot.module.base.feature.topic.event.EventRecorder;

/**
 * Shared SDK entry points. Each call resolves its topic through resolveTopicSource and does
 * nothing or returns null when the topic or a needed service is missing.
 */
public abstract class ApAccessBase implements ApSdkApi{

    @Override
    public void start() {
        // Resolved on the caller's thread. Only the service lookup and START handling move to the
        // disk thread.
        final AutopilotLoader topic = resolveTopicSource();
        if (topic == null) {
            return;
        }

        TaskScheduler.runOnDisk(new Runnable() {
            @Override
            public void run() {
                ActionHandler actionHandler = topic.getService(ActionHandler.class);
                if (actionHandler != null) {
                    actionHandler.handle(ProviderType.START);
                }
            }
        });
    }

    @Override
    public MetricRecorder getRecorder() {
        ModuleProvider provider = resolveTopicSource();
        if (provider == null) {
            return null;
        }

        EventRecorder tracker = provider.getService(EventRecorder.class);
        TaskService service = provider.getService(TaskService.class);
        // Both services must be present, otherwise no recorder is created.
        if (tracker == null|| service == null) {
            return null;
        }

        return new AppEventLoggerImpl(tracker, service);
    }

    @Override
    public ModuleHandle getModule(String moduleKey) {
        ModuleProvider provider = resolveTopicSource();
        if (provider == null) {
            return null;
        }

        AbstractModuleManager store = provider.getService(AbstractModuleManager.class);
        EventRecorder tracker = provider.getService(EventRecorder.class);
        if (store == null || tracker == null) {
            return null;
        }

        // Each call creates a new TopicImpl, so a listener added to one handle is not shared with
        // other handles.
        return new TopicImpl(moduleKey, store, tracker);
    }

    @Override
    public ConfigStore getStore() {
        ModuleProvider provider = resolveTopicSource();
        if (provider == null) {
            return null;
        }

        ActionBuilderBase source = provider.getService(ActionBuilderBase.class);
        if (source == null) {
            return null;
        }
        return new AppEventsImpl(source);
    }

    /**
     * May return null. Every caller in this class checks for that.
     */
    protected abstract AutopilotLoader resolveTopicSource();

}
