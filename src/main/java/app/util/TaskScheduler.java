/*
 * Runs Runnables on a lazily started background HandlerThread, a lazily started disk
 * HandlerThread, the main Looper, or a four-thread scheduled pool. Repeating work lives in
 * pendingTasks, keyed by the caller's Runnable and touched only by tasks posted to the disk
 * thread, so the map needs no lock and each repeat runs on the disk thread.
 */
package app.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskScheduler {
    private static volatile Handler backgroundHandler;
    private static volatile Handler diskHandler;
    private static volatile ScheduledExecutorService scheduledExecutor;

    /**
     * Empty by default; each name is read only when its handler or executor is first created, so
     * the setters must run before that.
     */
    private static String backgroundThreadName = "";
    private static String diskThreadName = "";
    private static String scheduledThreadName = "";
    private static Map<Runnable, RepeatingTask> pendingTasks = new HashMap<>();
    /**
     * Bound to the main Looper when the class loads, so runOnMain needs no lazy setup.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private TaskScheduler() {
    }

    /**
     * Removal runs on the disk thread, after any scheduleRepeating posted earlier to the same
     * queue; an unknown runnable is ignored.
     */
    public static void cancel(final Runnable task) {
        ensureDiskHandler();
        diskHandler.post(new Runnable() {
            @Override
            public void run() {
                RepeatingTask scheduledTask = pendingTasks.remove(task);
                if (scheduledTask != null) {
                    scheduledTask.cancel();
                }
            }
        });
    }

    private static void ensureBackgroundHandler() {
        // Double-checked locking: the volatile read skips the lock once the handler is set, and
        // the second check stops two racing callers from each starting a thread.
        if (backgroundHandler == null) {
            //create in synchronized so it is only created once
            synchronized (TaskScheduler.class) {
                if (backgroundHandler == null) {
                    HandlerThread thread = new HandlerThread(backgroundThreadName);
                    thread.start();
                    backgroundHandler = new Handler(thread.getLooper());
                }
            }
        }
    }

    private static void ensureDiskHandler() {
        if (diskHandler == null) {
            //create in synchronized so it is only created once
            synchronized (TaskScheduler.class) {
                if (diskHandler == null) {
                    HandlerThread thread = new HandlerThread(diskThreadName);
                    thread.start();
                    diskHandler = new Handler(thread.getLooper());
                }
            }
        }
    }

    public static void scheduleNow(final Runnable runnable) {
        scheduleDelayed(runnable, 0);
    }

    public static void scheduleDelayed(final Runnable runnable, final long delay) {
        if (scheduledExecutor == null) {
            synchronized (TaskScheduler.class) {
                if (scheduledExecutor == null) {
                    scheduledExecutor = new RethrowingScheduledExecutor(4, new NamedThreadFactory(scheduledThreadName));
                }
            }
        }

        // The ScheduledFuture returned by schedule is dropped, so work sent here cannot be
        // cancelled through this class.
        scheduledExecutor.schedule(runnable, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs a task on the background handler thread, in sequence
     */
    public static void runOnBackground(final Runnable task) {
        runOnBackgroundDelayed(task, 0);
    }

    /**
     * Runs a task on the background handler thread, in sequence, after a delay in milliseconds
     */
    public static void runOnBackgroundDelayed(final Runnable task, final long delay) {
        ensureBackgroundHandler();
        backgroundHandler.postDelayed(task, delay);
    }

    public static void runOnMain(final Runnable task) {
        runOnMainDelayed(task, 0);
    }

    public static void runOnMainDelayed(final Runnable task, final long delay) {
        mainHandler.postDelayed(task, delay);
    }

    public static void runOnDisk(final Runnable task) {
        runOnDiskDelayed(task, 0);
    }

    public static void runOnDiskDelayed(final Runnable task, final long delay) {
        ensureDiskHandler();
        diskHandler.postDelayed(task, delay);
    }

    public static void scheduleRepeating(final Runnable task, final long delay, final long interval) {
        ensureDiskHandler();
        diskHandler.post(new Runnable() {
            @Override
            public void run() {
                RepeatingTask scheduledTask = new RepeatingTask();
                // new Handler() inside startRepeating binds to this disk thread; casting to int
                // truncates delays or intervals above Integer.MAX_VALUE milliseconds.
                scheduledTask.startRepeating((int) interval, task, (int) delay);
                // Scheduling the same Runnable again replaces the earlier repeat, whose queued
                // runs are removed in this same step, so it never runs again.
                RepeatingTask previousTask = pendingTasks.put(task, scheduledTask);
                if (previousTask != null) {
                    previousTask.cancel();
                }
            }
        });
    }

    public static void setScheduledThreadName(String scheduledThreadName) {
        TaskScheduler.scheduledThreadName = scheduledThreadName;
    }

    public static void setBackgroundThreadName(String backgroundThreadName) {
        TaskScheduler.backgroundThreadName = backgroundThreadName;
    }

    public static void setDiskThreadName(String diskThreadName) {
        TaskScheduler.diskThreadName = diskThreadName;
    }

    private static final class RethrowingScheduledExecutor extends ScheduledThreadPoolExecutor {

        RethrowingScheduledExecutor(final int corePoolSize, final ThreadFactory threadFactory) {
            super(corePoolSize, threadFactory);
        }

        @Override
        protected void afterExecute(final Runnable r, final Throwable t) {
            super.afterExecute(r, t);
            // In a ScheduledThreadPoolExecutor the Runnable passed here is the scheduled future
            // wrapping the task, and t is null because the future captures the task's exception;
            // get on the finished future rethrows it as ExecutionException.
            Future<?> future = (Future<?>) r;
            try {
                future.get();
            } catch (final Throwable propagate) {
                // Wrapping and throwing lets a failed task surface as an uncaught exception on the
                // pool thread instead of sitting unseen inside the future.
                throw new RuntimeException(propagate);
            }
        }
    }

    private static class NamedThreadFactory implements ThreadFactory {
        private ThreadGroup group;
        private AtomicInteger threadNumber = new AtomicInteger(1);
        private String namePrefix;
        private int priority;

        NamedThreadFactory(String namePrefix) {
            this.init(namePrefix, Thread.NORM_PRIORITY);
        }

        private void init(String namePrefix, int priority) {
            SecurityManager s = System.getSecurityManager();
            this.group = s != null ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
            this.namePrefix = namePrefix;
            this.priority = priority;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            // Names are the prefix plus a counter from 1, e.g. prefix "sched-" gives sched-1, then
            // sched-2; a stack size of 0 leaves the size to the VM.
            Thread thread = new Thread(this.group, runnable, this.namePrefix + this.threadNumber.getAndIncrement(), 0L);
            // Threads inherit daemon status and priority from the creating thread, so both are
            // reset: non-daemon, normal priority.
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }

            if (thread.getPriority() != this.priority) {
                thread.setPriority(this.priority);
            }

            return thread;
        }
    }
}
