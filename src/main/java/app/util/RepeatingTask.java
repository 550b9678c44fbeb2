/*
 * Runs a task once after a delay and then again every interval on a Handler, until cancel is
 * called.
 */
package app.util;

import android.os.Handler;

public class RepeatingTask {
    private boolean cancelled;
    private Runnable task;
    private boolean repeating;
    private long intervalMillis;
    private Handler handler;

    private void schedule(final int delayMillis,
                           final int intervalMillis,
                           final boolean repeating,
                           final Handler handler,
                           final Runnable task) {
        this.intervalMillis = intervalMillis;
        this.repeating = repeating;
        this.handler = handler;

        cancelled = false;

        this.task = new Runnable() {
            @Override
            public void run() {
                // Checking both the flag and the cleared field makes the wrapper do nothing once
                // cancel has run; the bare task here is the caller's Runnable, which shadows the
                // field.
                if (!cancelled && RepeatingTask.this.task != null) {
                    task.run();
                    if (RepeatingTask.this.repeating) {
                        // The wrapper reposts itself, so the next run is timed from the end of
                        // this one: with interval 1000 and a task taking 200 ms, runs start about
                        // 1200 ms apart.
                        RepeatingTask.this.handler.postDelayed(RepeatingTask.this.task,
                                RepeatingTask.this.intervalMillis);
                    }
                }
            }
        };

        this.handler.postDelayed(this.task, delayMillis);
    }

    public void cancel() {
        cancelled = true;
        if (handler != null) {
            handler.removeCallbacks(task);
        }

        task = null;
    }

    public void startRepeating(int intervalMillis, Runnable task, int delayMillis) {
        // The delay comes before the first run. new Handler() binds to the calling thread's Looper, which
        // must exist.
        schedule(delayMillis, intervalMillis, true, new Handler(), task);
    }

}
