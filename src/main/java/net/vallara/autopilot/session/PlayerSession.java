/*
 * Turns resume, pause and stop into SessionTimer events, with the end-of-session task posted on
 * the main thread's handler. resume cancels a pending end and starts a session first when the
 * controller reports none active; pause reports background and schedules stop after the timeout;
 * stop reports the time since startTime. The three are synchronized, so the end task running on
 * the main thread cannot interleave with calls from other threads. A null controller leaves timer
 * null, and then every call returns at once.
 */
package net.vallara.autopilot.session;

import android.os.Handler;
import android.os.Looper;

import net.vallara.autopilot.facade.impl.SessionTimer;
import net.vallara.autopilot.module.base.player.SessionController;

/**
 * The SDK's session: it drives the app session (SessionController) through a SessionTimer. A
 * session starts when the app comes to the foreground and ends once the app has stayed in the
 * background for the timeout.
 */
public final class PlayerSession extends Session {
    /**
     * The background time after which the session ends unless setTimeout() sets another, 30
     * seconds.
     */
    private static final long DEFAULT_TIMEOUT = 30 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SessionController player;
    private final SessionTimer timer;
    /**
     * Volatile because setTimeout is not synchronized; a new value applies from the next pause,
     * and an end task already posted keeps its old delay.
     */
    private volatile long timeout = DEFAULT_TIMEOUT;
    /**
     * Set only when resume starts a new session, so time spent in the background between spells
     * counts toward the duration.
     */
    private long startTime;

    private final Runnable endTask = new Runnable() {
        @Override
        public void run() {
            stop();
        }
    };

    public PlayerSession(SessionController player) {
        this.player = player;
        this.timer = player != null ? new SessionTimer(player) : null;
    }

    @Override
    public synchronized void pause() {
        if (timer == null || !player.isActive()) {
            return;
        }
        timer.onBackground();
        // With the default 30000 ms, the session ends 30 seconds after this pause unless resume
        // removes the task first.
        handler.postDelayed(endTask, timeout);
    }

    @Override
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    @Override
    public synchronized void resume() {
        if (timer == null) {
            return;
        }
        // Cancelled before the isActive check, so a short trip to the background never ends a
        // session that is still running.
        handler.removeCallbacks(endTask);
        if (!player.isActive()) {
            startTime = System.currentTimeMillis();
            timer.onSessionStart();
        }
        timer.onForeground();
    }

    @Override
    public synchronized void stop() {
        if (timer == null || !player.isActive()) {
            return;
        }
        handler.removeCallbacks(endTask);
        // Duration from the latest new-session start; for example a start at 1000 ms and a stop at
        // 61000 ms reports 60000.
        timer.onSessionEnd(System.currentTimeMillis() - startTime);
    }
}
