/*
 * Keeps at most one scheduled Runnable per timer: each runAsync cancels the previous task before
 * posting the new one. The Handler's looper is chosen once, at construction.
 */
package com.ralraria.ad.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs one task later on the thread that made the timer (the main thread when that thread has no
 * Looper). cancel() drops a task that has not run yet.
 */
public class SimpleTimer {
    private final Handler handler;
    private Runnable task;

    public SimpleTimer() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void runAsync(Runnable runnable) {
        runAsync(runnable, 0);
    }

    public void runAsync(Runnable runnable, int delayMillis) {
        cancel();
        task = runnable;
        handler.postDelayed(runnable, delayMillis);
    }

    public void cancel() {
        if (task != null) {
            handler.removeCallbacks(task);
            // task is not cleared when it runs, so a later cancel just removes a callback that is
            // no longer queued.
            task = null;
        }
    }
}
