package net.vallara.autopilot.facade.impl;

import app.autopilot.ConfigApi;
import app.autopilot.ConfigReader;
import app.autopilot.ConfigStatus;
import app.autopilot.ResourceInfo;
import app.util.Logger;
import app.util.TaskScheduler;
import net.vallara.autopilot.core.def.StateFlags;
import net.vallara.autopilot.facade.ApMembers;
import net.vallara.autopilot.facade.ApResource;
import net.vallara.autopilot.facade.ModuleHandle;
import net.vallara.autopilot.facade.ModuleStatus;
import net.vallara.autopilot.module.base.config.AbstractModuleManager;
import net.vallara.autopilot.module.base.config.ActionTask;
import net.vallara.autopilot.module.base.feature.topic.event.AppEvent;
import net.vallara.autopilot.module.base.feature.topic.event.EventRecorder;

/**
 * 实现监听功能
 */
public class TopicImpl extends ActionTask implements ModuleHandle, ConfigApi {

    private final AbstractModuleManager store;
    private final EventRecorder eventTracker;

    /**
     * Guards the listener and its store registration so addListener and execute do not interleave.
     */
    private final Object lock = new Object();

    private ModuleHandle.StatusListener listener;

    public TopicImpl(String topicName,
              AbstractModuleManager manager,
              EventRecorder tracker) {
        super(topicName);
        store = manager;
        eventTracker = tracker;
    }

    @Override
    public void record(final String eventName, final Double value) {
        // Logged and recorded on the disk thread. The topic name is taken from getName when the
        // task runs; the session is the one current now.
        final String sessionId = eventTracker.currentSessionId();
        TaskScheduler.runOnDisk(new Runnable() {
            @Override
            public void run() {
                if (value != null) {
                    Logger.debug("AP_App_Event", "Try to log topic event, topicId = '%s', eventName = '%s', value = '%s'", getName(), eventName, value);
                } else {
                    Logger.debug("AP_App_Event", "Try to log topic event, topicId = '%s', eventName = '%s'", getName(), eventName);
                }

                AppEvent.TopicEventBuilder builder = AppEvent.forTopic(getName(), eventName);
                builder.setValue(value);
                builder.setSessionId(sessionId);
                eventTracker.record(builder.build());
            }
        });
    }

    @Override
    public <T> T getMember(String memberName, Class<T> classOfT) {
        T ret = null;

        // Facade types are read as their core types and then wrapped. Any other class is returned
        // exactly as the store gives it. The result is null when the store has no value.
        if (classOfT.equals(ApMembers.class)) {
            net.vallara.autopilot.core.def.ApMembers coreMembers = store.readValue(getName(), memberName, net.vallara.autopilot.core.def.ApMembers.class);
            if (coreMembers != null) {
                ret = (T) new MembersImpl(coreMembers);
            }
        } else if (classOfT.equals(ApResource.class)) {
            net.vallara.autopilot.module.base.ApResource moduleResource = store.readValue(getName(), memberName, net.vallara.autopilot.module.base.ApResource.class);
            if (moduleResource != null) {
                ret = (T) new ApResourceImpl(moduleResource);
            }
        } else {
            ret = store.readValue(getName(), memberName, classOfT);
        }
        return ret;
    }

    @Override
    public void addListener(final ModuleHandle.StatusListener listener) {
        synchronized (lock) {
            // Setting the same listener again, including null twice, changes nothing.
            if (this.listener == listener) {
                return;
            }

            // The task is registered with the store on the first non-null listener and removed
            // when the listener is cleared. Swapping one listener for another keeps the single
            // registration.
            if (this.listener == null) {
                store.addTask(this);
            } else {
                if (listener == null) {
                    store.removeTask(this);
                }
            }

            this.listener = listener;
        }
    }

    @Override
    public void execute() {
        synchronized (lock) {
            if (listener != null) {
                // Runs under the lock, so the listener cannot be swapped during the call.
                listener.onChange();
            }
        }
    }

    @Override
    public ConfigStatus getStatus() {
        // A snapshot taken at call time. The result is null when the store has no info for the
        // topic.
        StateFlags flags = store.findInfo(getName());
        if (flags != null) {
            return new TopicStatusImpl(flags);
        }
        return null;
    }

    /**
     * Runs the callback once: at once when the topic is ready, else on the first change the store
     * reports for this topic.
     */
    @Override
    public void addCallback(final ConfigApi.ConfigReadyCallback callback) {
        ConfigStatus status = getStatus();
        if (status != null && status.isReady()) {
            callback.onReady();
            return;
        }
        addListener(new ModuleHandle.StatusListener() {
            @Override
            public void onChange() {
                addListener(null);
                callback.onReady();
            }
        });
    }

    @Override
    public ConfigReader getMembers(String keyPath) {
        // The members come back as MembersImpl, which is also the ConfigReader. An absent struct
        // reads as empty members, whose reads give the caller's defaults.
        ApMembers members = getMember(keyPath, ApMembers.class);
        return members != null ? (ConfigReader) members : new MembersImpl(getName(), keyPath);
    }

    /**
     * The app logs its events through logEvent(): the name is recorded for this topic.
     */
    @Override
    public void logEvent(String eventName) {
        record(eventName, null);
    }

    @Override
    public boolean getBoolean(String keyPath, boolean defaultValue) {
        Boolean value = getMember(keyPath, Boolean.class);
        return value != null ? value : defaultValue;
    }

    @Override
    public String getString(String keyPath, String defaultValue) {
        String value = getMember(keyPath, String.class);
        return value != null ? value : defaultValue;
    }

    @Override
    public ResourceInfo getResource(String keyPath) {
        ApResource resource = getMember(keyPath, ApResource.class);
        return resource != null ? new ResourceInfo(resource) : null;
    }

    @Override
    public double getDouble(String keyPath, double defaultValue) {
        Double value = getMember(keyPath, Double.class);
        return value != null ? value : defaultValue;
    }
}
