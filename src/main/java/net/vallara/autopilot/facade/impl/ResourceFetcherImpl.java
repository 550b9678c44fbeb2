package net.vallara.autopilot.facade.impl;

import android.text.TextUtils;

import app.autopilot.base.CachedKey;
import app.util.TaskScheduler;
import net.vallara.autopilot.core.def.AutopilotLoader;
import net.vallara.autopilot.core.def.AutopilotRegistry;
import net.vallara.autopilot.core.def.ResourceKind;
import net.vallara.autopilot.facade.ExperimentManager;
import net.vallara.autopilot.facade.ModeType;

/**
 * Experiment manager for one named topic. The topic is looked up in the registry on every call
 * rather than held.
 */
final public class ResourceFetcherImpl extends ApAccessBase implements ExperimentManager {

    private final AutopilotRegistry topicStore;
    private final String topicName;

    public ResourceFetcherImpl(AutopilotRegistry provider,
                               String topicName) {
        topicStore = provider;
        this.topicName = topicName;
    }

    /**
     * Converts through the kind's raw value. A null kind yields null, which the callers report as
     * an error.
     */
    private ModeType toResource(ResourceKind kind) {
        if (kind == null) {
            return null;
        }
        return ModeType.fromValue(kind.getValue());
    }

    @Override
    public void register(final Callback callback) {
        // With no topic name nothing is looked up. The callback still runs on the disk thread and
        // reports no error with ModeType.NONE.
        if (TextUtils.isEmpty(topicName)) {
            if (callback != null) {
                TaskScheduler.runOnDisk(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(false, ModeType.NONE);
                    }
                });
            }
            return;
        }

        // Lookup and callback both run on the disk thread, never on the caller's thread.
        TaskScheduler.runOnDisk(new Runnable() {
            @Override
            public void run() {
                ResourceKind kind = topicStore.findRemote(CachedKey.of(topicName));

                ModeType resourceType = toResource(kind);
                if (callback != null) {
                    // error is true exactly when no kind was found.
                    boolean error = (resourceType == null);
                    callback.onResult(error, resourceType);
                }
            }
        });
    }

    @Override
    public void unregister(final Callback callback) {
        if (TextUtils.isEmpty(topicName)) {
            if (callback != null) {
                TaskScheduler.runOnDisk(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(false, ModeType.NONE);
                    }
                });
            }
            return;
        }

        TaskScheduler.runOnDisk(new Runnable() {
            @Override
            public void run() {
                // Differs from register only in reading the local entry instead of the remote one.
                ResourceKind kind = topicStore.findLocal(CachedKey.of(topicName));

                ModeType resourceType = toResource(kind);
                if (callback != null) {
                    boolean error = (resourceType == null);
                    callback.onResult(error, resourceType);
                }
            }
        });
    }

    @Override
    protected AutopilotLoader resolveTopicSource() {
        // Resolved on each call and may be null; ApAccessBase checks for that.
        return topicStore.getBy(CachedKey.of(topicName));
    }
}
