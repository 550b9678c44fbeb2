package net.vallara.autopilot.facade;

import app.util.TaskScheduler;
import net.vallara.autopilot.module.base.player.SessionListener;

/**
 * Every callback is posted to the disk thread and reads the delegate there. Calls made before
 * setDelegate are dropped, not queued.
 */
public abstract class LifecycleHandler {
    private SessionListener delegate;

    /**
     * Tick: forwards the given value to the delegate.
     *
     * @param interval the time in millisecond.
     */
    public void onTick(final long interval) {
        // interval is forwarded unchanged, in milliseconds, to the delegate's onSessionEnd.
        TaskScheduler.runOnDisk(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.onSessionEnd(interval);
                }
            }
        });
    }

    /**
     * Start.
     */
    public void onStart() {
        TaskScheduler.runOnDisk(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.onForeground();
                }
            }
        });
    }

    /**
     * On stop.
     */
    public void onStop() {
        TaskScheduler.runOnDisk(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.onBackground();
                }
            }
        });
    }

    /**
     * Set delegate.
     *
     * @param delegate the delegate.
     */
    public void setDelegate(final SessionListener delegate) {
        // ApSdk calls this from its disk init task, the same thread the posted callbacks use. A
        // null argument turns all callbacks into no-ops.
        this.delegate = delegate;
    }

    /**
     * Stop.
     */
    public void onFinish() {
        TaskScheduler.runOnDisk(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.onSessionStart();
                }
            }
        });
    }
}
