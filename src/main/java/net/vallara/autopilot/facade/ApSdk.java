/*
 * Runs the SDK as a process-wide singleton. init installs the logger, asks each module checker to
 * get ready on the caller's thread, then builds and initializes AutopilotCore on a disk task.
 * Until that succeeds and sets initialized, every accessor logs and returns null or does nothing.
 * The ApSdkApi methods delegate to a fresh DirectTopicAccess around the core's fallback provider.
 * startReporting schedules a repeating TIMER action on the default provider.
 */
package net.vallara.autopilot.facade;

import android.annotation.SuppressLint;
import android.app.Application;

import java.util.List;

import app.autopilot.base.Checker;
import app.autopilot.sdk.base.LogListener;
import app.autopilot.base.ModuleProvider;
import app.autopilot.sdk.base.event.EventType;
import app.autopilot.sdk.base.util.Logger;
import app.util.TaskScheduler;
import net.vallara.autopilot.core.AutopilotCore;
import net.vallara.autopilot.core.def.AutopilotRegistry;
import net.vallara.autopilot.core.def.event.action.ActionHandler;
import net.vallara.autopilot.core.def.config.builder.ConfigBuilderBase;
import net.vallara.autopilot.facade.impl.DirectTopicAccess;
import net.vallara.autopilot.facade.impl.ResourceFetcherImpl;
import net.vallara.autopilot.facade.impl.SessionTimer;
import net.vallara.autopilot.facade.impl.TopicBuilderProvider;
import net.vallara.autopilot.module.base.player.SessionController;
import net.vallara.autopilot.module.base.stats.IntCounterSource;

public final class ApSdk implements ApSdkApi {
    /**
     * Written only on the disk init task and read from caller threads. Being volatile, a reader
     * that sees true also sees the core assigned before it.
     */
    private volatile boolean initialized = false;
    /**
     * Set only after a schedule is actually made, so calls that hit a missing counter can try
     * again later.
     */
    private volatile boolean reporting = false;

    /**
     * Assigned on the init task before initialized is set. It is only dereferenced after checking
     * initialized.
     */
    private AutopilotRegistry core;


    /**
     * The JVM builds INSTANCE once, lazily, on the first getInstance call.
     */
    private static class Holder {
        @SuppressLint("StaticFieldLeak")
        private static final ApSdk INSTANCE = new ApSdk();
    }


    public static ApSdk getInstance() {
        return Holder.INSTANCE;
    }

    private ApSdk() {

    }

    /**
     * Runs on the init task after initialized is set. Without a SessionController service the
     * handler keeps no delegate and its callbacks do nothing.
     */
    private void attachLifecycle(final LifecycleHandler lifecycleHandler) {
        final ModuleProvider current = core.getCurrent();
        final SessionController controller = current.getService(SessionController.class);
        if (controller != null) {
            lifecycleHandler.setDelegate(new SessionTimer(controller));
        }
    }

    @Override
    public void start() {
        final ApSdkApi facade = getFacade();
        if (facade != null) {
            facade.start();
        }
    }

    @Override
    public MetricRecorder getRecorder() {
        final ApSdkApi facade = getFacade();
        if (facade != null) {
            return facade.getRecorder();
        }
        // Returns null before initialization, as getFacade does.
        return null;
    }

    @Override
    public ModuleHandle getModule(final String name) {
        final ApSdkApi facade = getFacade();
        if (facade != null) {
            return facade.getModule(name);
        }
        return null;
    }

    @Override
    public ConfigStore getStore() {
        final ApSdkApi facade = getFacade();
        if (facade != null) {
            return facade.getStore();
        }
        return null;
    }

    /**
     * Starts the repeating action report once; does nothing before initialization.
     */
    @SuppressWarnings("FeatureEnvy")
    public void startReporting() {
        if (!initialized) {
            Logger.wtf("The ApSDK initialization has not completed!");
            return;
        }

        if (reporting) {
            return;
        }

        final ModuleProvider defaultProvider = core.getCurrent();
        final IntCounterSource counter = defaultProvider.getService(IntCounterSource.class);

        // No IntCounterSource means no timer is scheduled and reporting stays false.
        if (counter == null) {
            return;
        }

        // the counter value is given in seconds
        final int interval = counter.getTotalCount() * 1000;
        // The first TIMER fires after 20000 ms, then repeats every interval, e.g. a count of 30
        // gives 30000 ms. Each run looks up core.getDefault() afresh rather than reusing the
        // provider above.
        TaskScheduler.scheduleRepeating(new Runnable() {
            @Override
            public void run() {
                final ModuleProvider current = core.getDefault();
                if (current != null) {
                    final ActionHandler actionHandler = current.getService(ActionHandler.class);
                    if (actionHandler != null) {
                        actionHandler.handle(EventType.TIMER);
                    }
                }
            }
        }, 20000L, interval);
        reporting = true;
    }

    /**
     * Gets experiment manager.
     *
     * @param topic the topic name.
     * @return the experiment manager.
     */
    public ExperimentManager getExperiment(final String topic) {
        if (!initialized) {
            Logger.wtf("The ApSDK initialization has not completed!");
            return null;
        }
        // Builds a new fetcher for the topic on every call.
        return new ResourceFetcherImpl(core, topic);
    }

    /**
     * Gets strategy handle.
     *
     * @return the strategy handle.
     */
    public StrategyHandle getStrategy() {
        if (!initialized) {
            Logger.wtf("The ApSDK initialization has not completed.");
            return null;
        }
        final ModuleProvider defaultProvider = core.getCurrent();
        final ConfigBuilderBase base = defaultProvider.getService(ConfigBuilderBase.class);
        // Null when the current provider has no ConfigBuilderBase service.
        return base != null ? new TopicBuilderProvider(base, core) : null;
    }

    /**
     * Init autopilot sdk.
     * <p>
     *     The core itself is initialized on a background task.
     * </p>
     *
     * @param option   the option provide necessary data to initialize.
     * @param callback notified of the result, may be null.
     */
    public void init(final ApInitOption option, final InitCallback callback) {
        // A call after a successful init does not re-initialize; it reports onFailure on the disk
        // task.
        if (initialized) {
            if (callback != null) {
                TaskScheduler.runOnDisk(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure();
                    }
                });
            }
            return;
        }
        final Application application = option.getApplication();

        // The disk, background and scheduled threads are named with the app key, version and
        // channel respectively.
        TaskScheduler.setDiskThreadName(option.getAppKey());
        TaskScheduler.setBackgroundThreadName(option.getVersion());
        TaskScheduler.setScheduledThreadName(option.getChannel());

        LogListener loggerReporter = option.getReporter();
        if (loggerReporter != null) {
            Logger.setLogger(loggerReporter);
        }

        final List<Checker> modules = option.getModules();
        // Runs synchronously on the caller's thread, before the core task is queued.
        for (Checker module : modules) {
            module.isReady(application);
        }

        TaskScheduler.runOnDisk(new Runnable() {
            @SuppressWarnings("PMD.AvoidInstantiatingObjectsInLoops")
            @Override
            public void run() {
                Logger.debug("AP_GT_Online_Inspection", "This log is for Grand Terminal online inspection! Please don't modify it.");
                Logger.debug("AP_Sdk_Init_Upgrade", "Initialize start!");
                long startTime = System.currentTimeMillis();

                // On failure the core stays assigned, but initialized remains false, so accessors
                // still refuse it.
                core = new AutopilotCore();
                final boolean success = core.init(application, option.isUpgradeUser());
                if (success) {
                    // Set before attachLifecycle and onSuccess so that code inside onSuccess can
                    // already use the accessors.
                    initialized = true;
                    attachLifecycle(option.getLifecycleHandler());
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
                Logger.debug("AP_Sdk_Init_Upgrade", "Initialize end, duration = %s ms", System.currentTimeMillis() - startTime);
            }
        });
    }

    /**
     * Creates a new DirectTopicAccess on every call, wrapping the core's fallback provider.
     */
    private ApSdkApi getFacade() {
        if (!initialized) {
            Logger.wtf("The ApSDK initialization has not completed!");
            return null;
        }
        return new DirectTopicAccess(core.getFallback());
    }

    /**
     * Both methods are invoked on the disk task thread, not the caller's.
     */
    public interface InitCallback {
        void onSuccess();

        void onFailure();
    }
}
