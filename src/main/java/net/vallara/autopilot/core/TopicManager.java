/*
 * Holds the SDK's modules, reads topic values from the stored cases, fetches new cases from the
 * config server and uploads recorded events. init must run first: it builds every repository and
 * service into the shared Modules registry. Fetched cases are saved, noted in the update records
 * and then passed to the registered ActionTasks whose name matches the topic id. Event uploads
 * start after a successful init and fire at launch, at twenty pending events, on background and at
 * session end. The uploading list keeps each event in at most one request at a time.
 */
package net.vallara.autopilot.core;

import android.content.Context;

import app.autopilot.base.CachedKey;
import app.autopilot.base.DataRepository;
import app.autopilot.base.Module;
import app.autopilot.base.data.Placement;
import app.autopilot.base.data.Priority;
import app.autopilot.base.data.Record;
import app.autopilot.base.data.ResultType;
import app.autopilot.base.data.SourceRecord;
import app.autopilot.base.data.TopicConfig;
import app.config.util.AppStateUtils;
import app.engine.model.OptionsReader;
import app.engine.registry.StringDecoderRegistry;
import app.engine.task.ModelTask;
import app.engine.task.TypeConstants;
import app.util.Logger;
import app.util.TaskScheduler;
import f.a.a.m.n.config.Experiment;
import f.a.a.m.n.config.KeyValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.vallara.autopilot.base.data.topic.x.TopicData;
import net.vallara.autopilot.core.config.PreferenceStore;
import net.vallara.autopilot.core.config.RemoteServiceImpl;
import net.vallara.autopilot.core.config.StorageKeys;
import net.vallara.autopilot.core.config.provider.UserPropertyModule;
import net.vallara.autopilot.core.data.model.message.MessageCache;
import net.vallara.autopilot.core.data.model.message.MessageModel;
import net.vallara.autopilot.core.data.model.message.MessageModule;
import net.vallara.autopilot.core.def.AutopilotLoader;
import net.vallara.autopilot.core.def.StateFlags;
import net.vallara.autopilot.core.events.TopicEventRecorder;
import net.vallara.autopilot.core.model.topicmeta.EventModel;
import net.vallara.autopilot.core.service.isolated.topicConfig.xProcessor.ProcessorDispatcher;
import net.vallara.autopilot.core.session.AppSession;
import net.vallara.autopilot.core.storage.topic.CurrentCaseStoreProxy;
import net.vallara.autopilot.core.storage.topic.TopicUpdateInfoModel;
import net.vallara.autopilot.core.topic.TopicCaseConfigBuilder;
import net.vallara.autopilot.core.topic.variation.TopicStatus;
import net.vallara.autopilot.module.base.config.AbstractModuleManager;
import net.vallara.autopilot.module.base.config.ActionTask;
import net.vallara.autopilot.module.base.config.ModuleSnapshot;
import net.vallara.autopilot.module.base.player.ProgressListener;
import net.vallara.autopilot.module.base.player.TimeListener;

/**
 * The SDK's topic manager. It reads a topic's values from the case stored for it, tells the
 * waiting topic handles when cases change, and holds the modules the SDK runs on: the case store,
 * the topic update records, the event store and its message queue, the event recorder, the app
 * session, the preferences, the user properties and the remote service, through which it fetches
 * the topics' cases and uploads the recorded events.
 */
public class TopicManager extends AbstractModuleManager {
    /**
     * Refresh period of the scheduled config request: 3600 s, the default of the config's timer
     * interval (data.model.config.ConfigUpdater).
     */
    private static final long REFRESH_INTERVAL = 3600 * 1000L;

    /**
     * Kept for the preference reads in requestOptions and for the modules' init calls.
     */
    private final Context context;
    /**
     * Registry that holds every module and service init creates; nothing else fills it.
     */
    private final Modules modules = new Modules();
    /**
     * Topic handles waiting for case changes; copy-on-write, so a task may add or remove itself
     * while onTopicsChanged iterates.
     */
    private final List<ActionTask> tasks = new CopyOnWriteArrayList<>();
    private final ProcessorDispatcher processor = new ProcessorDispatcher();
    /**
     * Set by enableScheduleRefresh so that the repeating request is scheduled only once.
     */
    private volatile boolean scheduled = false;
    /**
     * Events handed to an upload that has not answered yet; they are not sent again meanwhile.
     */
    private final List<TopicConfig> uploading = new ArrayList<>();

    public TopicManager(Context context) {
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
        // Repositories are added before the services, and the services in this order, because a
        // Modules lookup returns the first match in insertion order. success is combined with &=,
        // which still runs every later init after one fails, so all modules are created and the
        // result reports whether any failed.
        CurrentCaseStoreProxy cases = new CurrentCaseStoreProxy();
        boolean success = cases.initWithKey(context, CachedKey.EMPTY);
        modules.repositories.add(cases);

        TopicUpdateInfoModel updates = new TopicUpdateInfoModel();
        success &= updates.initWithKey(context, CachedKey.EMPTY);
        modules.repositories.add(updates);

        EventModel events = new EventModel();
        success &= events.init(context);
        modules.repositories.add(events);

        AppSession session = new AppSession();
        success &= session.initOnce(context);
        modules.services.add(session);

        MessageModule messages = new MessageModule();
        modules.services.add(messages);
        // Added to the registry before its initWith, unlike the stores, so the registry it is
        // given already holds it.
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

        RemoteServiceImpl remote = new RemoteServiceImpl();
        modules.services.add(remote);
        success &= remote.initOnce(context);

        // Registered as a service too, so getService finds this manager like any other module.
        modules.services.add(this);
        success &= initWith(context, CachedKey.EMPTY, modules);
        if (success) {
            // Uploads and their listeners start only when every module opened.
            startUploads(session, messages);
        }
        return success;
    }

    /**
     * Uploads the recorded events at launch, when twenty or more wait, when the app goes to the
     * background and when the session ends.
     */
    private void startUploads(AppSession session, final MessageModel messages) {
        messages.addListener(new MessageCache.MessageListener() {
            @Override
            public void onMessageAdded(TopicConfig message) {
                // Counts only the events no upload holds: with 25 stored and 10 in flight the
                // count is 15, so no new upload starts.
                if (messages.countExcluding(pendingUploads()) >= 20) {
                    uploadEvents(ResultType.EVENT_COUNT);
                }
            }
        });
        session.addBackgroundListener(new ProgressListener() {
            @Override
            public void onProgress(long elapsed) {
                uploadEvents(ResultType.BACKGROUND);
            }
        });
        session.addEndListener(new TimeListener() {
            @Override
            public void onTimeUpdate(long duration) {
                uploadEvents(ResultType.SESSION_END);
            }
        });
        // The launch upload runs at once, after the listeners are in place.
        uploadEvents(ResultType.LAUNCH);
    }

    /**
     * The modules of this manager, looked up by type.
     */
    public AutopilotLoader getModules() {
        return modules;
    }

    private Placement findCase(String topicId) {
        // Null when no case store is registered, and every reader then treats the topic as having
        // no case.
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
    public <T> T readValue(String topicId, String key, Class<T> clazz) {
        Placement placement = findCase(topicId);
        if (placement == null) {
            return null;
        }
        // The snapshot pairs the case with a Record holding only the case's id, the form
        // processor.get reads the key from.
        ModuleSnapshot snapshot = new ModuleSnapshot(placement, new Record(placement.getId(), null, null, null));
        return processor.get(snapshot, key, clazz);
    }

    /**
     * A topic is enabled when a case is stored for it, and ready when that case is not a default
     * one.
     */
    @Override
    public StateFlags findInfo(String topicId) {
        Placement placement = findCase(topicId);
        // Both flags are false for an unknown topic; a stored default case gives enabled but not
        // ready.
        return new TopicStatus(placement != null, placement != null && !placement.isDefault());
    }

    @Override
    public List<KeyValuePair> getRecords() {
        List<KeyValuePair> records = new ArrayList<>();
        StringDecoderRegistry cases = getModule(StringDecoderRegistry.class);
        if (cases != null) {
            for (Placement placement : cases.getAll()) {
                // One pair per stored case, topic id to case id; this is the list a config request
                // names as its stored cases.
                records.add(new KeyValuePair(placement.getId(), placement.getCaseId()));
            }
        }
        return records;
    }

    /**
     * Tells the topic handles waiting on these topics that their cases changed.
     */
    public void onTopicsChanged(List<Placement> placements) {
        // Each placement is matched against every task by topic id, so two handles on one topic
        // both run, and a topic with no handle is skipped.
        for (Placement placement : placements) {
            for (ActionTask task : tasks) {
                if (placement.getId().equals(task.getName())) {
                    task.execute();
                }
            }
        }
    }

    /**
     * The request options: the user properties the app set and the customer user id that the
     * legacy string option stored (LegacyApiImpl).
     */
    private OptionsReader requestOptions() {
        UserPropertyModule properties = getService(UserPropertyModule.class);
        // No user property module means no request options, and both callers then send nothing.
        if (properties == null) {
            return null;
        }
        OptionsReader options = properties.getRecord();
        String key = StorageKeys.getInstance().getCustomerUserIdKey();
        String customerUserId = AppStateUtils.getPrefs(context).getString(key, null);
        if (customerUserId != null) {
            // getRecord builds a new option map on each call, so the id is added per request.
            // Without a stored id the request carries the user properties alone.
            options.getOptions().put(key, new OptionsReader.Option<>(key, customerUserId, TypeConstants.STRING_TYPE2));
        }
        return options;
    }

    /**
     * Asks the config server for the topics' cases, naming the stored ones. A fetch that fails or
     * is refused changes nothing.
     */
    public void requestRemoteConfig() {
        ModelTask remote = getService(ModelTask.class);
        OptionsReader options = requestOptions();
        if (remote == null || options == null) {
            Logger.debug("AP_AutopilotSDK ", "Request remote config, no remote service registered.");
            return;
        }
        // The remote service does not read the request's type.
        remote.loadWithResult(null, getRecords(), options, new ModelTask.ResultCallback<Experiment>() {
            @Override
            public void onResult(Priority status, Experiment experiment) {
                // Only a 200 status with a non-null experiment counts; any other answer leaves the
                // stored cases and the handles as they were.
                if (status == null || status.getCode() != 200 || experiment == null) {
                    Logger.debug("AP_AutopilotSDK ", "Request remote config failed, the stored cases stay.");
                    return;
                }
                onTopicsFetched(experiment.getPlacements());
            }
        });
    }

    /**
     * Stores the fetched topics as their current cases (replacing the stored case of each), notes
     * the fetch in the topic update records and tells the waiting topic handles.
     */
    private void onTopicsFetched(List<f.a.a.m.n.placement.Placement> topics) {
        StringDecoderRegistry cases = getModule(StringDecoderRegistry.class);
        TopicUpdateInfoModel updates = getModule(TopicUpdateInfoModel.class);
        if (cases == null || updates == null) {
            return;
        }
        // One timestamp for the whole batch, so every update record of this fetch shares it.
        long now = System.currentTimeMillis();
        List<Placement> placements = new ArrayList<>();
        List<SourceRecord> records = new ArrayList<>();
        for (f.a.a.m.n.placement.Placement topic : topics) {
            // Variations keyed by name; when two share a name the later one wins.
            Map<String, TopicData<?>> variations = new HashMap<>();
            for (TopicData<?> variation : topic.getVariations()) {
                variations.put(variation.getName(), variation);
            }
            placements.add(new TopicCaseConfigBuilder(topic.getKey(), variations, false)
                    .setCaseId(topic.getCaseId()).setType(topic.getCaseType()).build());
            records.add(new SourceRecord(topic.getKey(), topic.getCaseId(), now, false));
        }
        // Saved before the handles are told, so a task that reads its topic on execute sees the
        // new case; the update records are written in between.
        cases.save(placements);
        updates.save(records);
        onTopicsChanged(placements);
    }

    private List<TopicConfig> pendingUploads() {
        // A copy taken under the lock, so callers can read it while uploads change the list.
        synchronized (uploading) {
            return new ArrayList<>(uploading);
        }
    }

    /**
     * Sends the recorded events that no upload holds yet. The events the server took are removed
     * from the store; the others stay for the next upload.
     */
    public void uploadEvents(ResultType reason) {
        ModelTask remote = getService(ModelTask.class);
        final MessageModel messages = getService(MessageModel.class);
        OptionsReader options = requestOptions();
        if (remote == null || messages == null || options == null) {
            return;
        }
        final List<TopicConfig> events;
        // Picking the events and marking them as uploading under one lock keeps two concurrent
        // uploads from sending the same event.
        synchronized (uploading) {
            events = messages.getExcluding(new ArrayList<>(uploading));
            // Nothing new to send: no request is made and the list stays as it was.
            if (events.isEmpty()) {
                return;
            }
            uploading.addAll(events);
        }
        remote.loadWithCompletion(reason, events, options, new ModelTask.CompletionCallback() {
            @Override
            public void onDone(Priority status) {
                // On any other status the events stay stored; either way they leave the uploading
                // list, so the next upload sends them again.
                if (status != null && status.getCode() == 200) {
                    messages.removeMessages(events);
                }
                synchronized (uploading) {
                    uploading.removeAll(events);
                }
            }
        });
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
        /**
         * Lookups scan in insertion order, so the module added first wins when two match a type.
         */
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
            // Does no work and always reports success.
            return true;
        }

        @Override
        public void close() {
            // Releases the services only; the repositories get no call here.
            for (Module service : services) {
                service.onRelease();
            }
        }
    }
}
