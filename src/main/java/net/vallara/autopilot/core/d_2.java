package net.vallara.autopilot.core;

import android.content.Context;

import app.autopilot.base.CachedKey;
import app.autopilot.base.DataRepository;
import app.autopilot.base.Module;
import app.autopilot.base.data.Placement;
import app.autopilot.base.data.Record;
import app.engine.registry.StringDecoderRegistry;
import app.util.Logger;
import app.util.TaskScheduler;
import f.a.a.m.n.config.KeyValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.vallara.autopilot.core.config.PreferenceStore;
import net.vallara.autopilot.core.config.provider.UserPropertyModule;
import net.vallara.autopilot.core.data.model.message.MessageModule;
import net.vallara.autopilot.core.def.AutopilotLoader;
import net.vallara.autopilot.core.def.StateFlags;
import net.vallara.autopilot.core.events.TopicEventRecorder;
import net.vallara.autopilot.core.model.topicmeta.EventModel;
import net.vallara.autopilot.core.service.isolated.topicConfig.xProcessor.ProcessorDispatcher;
import net.vallara.autopilot.core.session.AppSession;
import net.vallara.autopilot.core.storage.topic.CurrentCaseStoreProxy;
import net.vallara.autopilot.core.topic.variation.TopicStatus;
import net.vallara.autopilot.module.base.config.AbstractModuleManager;
import net.vallara.autopilot.module.base.config.ActionTask;
import net.vallara.autopilot.module.base.config.ModuleSnapshot;

/**
 * The SDK's topic manager. It reads a topic's values from the case stored for it, tells the
 * waiting topic handles when cases change, and holds the modules the SDK runs on: the case store,
 * the event store and its message queue, the event recorder, the app session, the preferences and
 * the user properties.
 */
public class d_2 extends AbstractModuleManager {
    /**
     * Refresh period of the scheduled config request: 3600 s, the default of the config's timer
     * interval (data.model.config.ConfigUpdater).
     */
    private static final long REFRESH_INTERVAL = 3600 * 1000L;

    private final Context context;
    private final Modules modules = new Modules();
    private final List<ActionTask> tasks = new CopyOnWriteArrayList<>();
    private final ProcessorDispatcher processor = new ProcessorDispatcher();
    private volatile boolean scheduled = false;

    public d_2(Context context) {
        this.context = context;
    }

    /**
     * Opens the stores and modules. Runs once, for CALL_INITIALIZE; returns false when a module
     * fails to start.
     */
    public synchronized boolean init() {
        if (getState() == 3) {
            return true;
        }
        CurrentCaseStoreProxy cases = new CurrentCaseStoreProxy();
        boolean success = cases.initWithKey(context, CachedKey.EMPTY);
        modules.repositories.add(cases);

        EventModel events = new EventModel();
        success &= events.init(context);
        modules.repositories.add(events);

        AppSession session = new AppSession();
        success &= session.initOnce(context);
        modules.services.add(session);

        MessageModule messages = new MessageModule();
        modules.services.add(messages);
        success &= messages.initWith(context, modules);

        PreferenceStore preferences = new PreferenceStore();
        modules.services.add(preferences);
        success &= preferences.initWith(context, CachedKey.EMPTY);

        UserPropertyModule properties = new UserPropertyModule();
        modules.services.add(properties);
        success &= properties.initWith(context, CachedKey.EMPTY, modules);

        TopicEventRecorder recorder = new TopicEventRecorder();
        modules.services.add(recorder);
        success &= recorder.initWith(context, modules);

        modules.services.add(this);
        success &= initWith(context, CachedKey.EMPTY, modules);
        return success;
    }

    /**
     * The modules of this manager, looked up by type.
     */
    public AutopilotLoader getModules() {
        return modules;
    }

    private Placement findCase(String topicId) {
        StringDecoderRegistry cases = getModule(StringDecoderRegistry.class);
        return cases != null ? cases.fetch(topicId) : null;
    }

    @Override
    public void addTask(ActionTask task) {
        tasks.add(task);
    }

    @Override
    public void removeTask(ActionTask task) {
        tasks.remove(task);
    }

    /**
     * Null when the topic has no stored case or the value is absent, so the caller's default
     * applies.
     */
    @Override
    public <T> T readValue(String tag, String key, Class<T> clazz) {
        Placement placement = findCase(tag);
        if (placement == null) {
            return null;
        }
        ModuleSnapshot snapshot = new ModuleSnapshot(placement, new Record(placement.getId(), null, null, null));
        return processor.get(snapshot, key, clazz);
    }

    /**
     * A topic is enabled when a case is stored for it, and ready when that case is not a default
     * one.
     */
    @Override
    public StateFlags findInfo(String platform) {
        Placement placement = findCase(platform);
        return new TopicStatus(placement != null, placement != null && !placement.isEnabled());
    }

    @Override
    public List<KeyValuePair> getRecords() {
        List<KeyValuePair> records = new ArrayList<>();
        StringDecoderRegistry cases = getModule(StringDecoderRegistry.class);
        if (cases != null) {
            for (Placement placement : cases.getAll()) {
                records.add(new KeyValuePair(placement.getId(), placement.getTopic()));
            }
        }
        return records;
    }

    /**
     * Tells the topic handles waiting on these topics that their cases changed.
     */
    public void onTopicsChanged(List<Placement> placements) {
        for (Placement placement : placements) {
            for (ActionTask task : tasks) {
                if (placement.getId().equals(task.getName())) {
                    task.execute();
                }
            }
        }
    }

    /**
     * Asks for the topics' config. The request to the config server goes through the remote
     * service once one is registered with the modules.
     */
    public void requestRemoteConfig() {
        Logger.debug("AP_AutopilotSDK ", "Request remote config, no remote service registered.");
    }

    /**
     * Starts the hourly config request; later calls change nothing.
     */
    public void enableScheduleRefresh() {
        if (scheduled) {
            return;
        }
        scheduled = true;
        TaskScheduler.scheduleRepeating(new Runnable() {
            @Override
            public void run() {
                requestRemoteConfig();
            }
        }, REFRESH_INTERVAL, REFRESH_INTERVAL);
    }

    @Override
    public void onSetup() {
    }

    /**
     * The manager's modules: repositories by their store type, services by their module type.
     */
    private static final class Modules implements AutopilotLoader {
        private final List<DataRepository> repositories = new CopyOnWriteArrayList<>();
        private final List<Module> services = new CopyOnWriteArrayList<>();

        @Override
        public <T extends DataRepository> T getModule(Class<T> moduleClass) {
            for (DataRepository repository : repositories) {
                if (moduleClass.isInstance(repository)) {
                    return moduleClass.cast(repository);
                }
            }
            return null;
        }

        @Override
        public <T extends Module> T getService(Class<T> serviceClass) {
            for (Module service : services) {
                if (serviceClass.isInstance(service)) {
                    return serviceClass.cast(service);
                }
            }
            return null;
        }

        @Override
        public boolean apply(Context context, CachedKey cachedKey, AutopilotLoader registry) {
            return true;
        }

        @Override
        public void close() {
            for (Module service : services) {
                service.onRelease();
            }
        }
    }
}
