/*
 * Tracks one app session at a time and notifies registered listeners when it starts, ends, goes to
 * the background or returns to the foreground. startSession and endSession are guarded by the
 * volatile active flag, so a second start while active, or an end while inactive, only logs a
 * warning. A start records the current time and a new random UUID as the session id. An end stores
 * the passed duration in seconds, notifies the end listeners and then clears the id. Background
 * and foreground events reach their listeners whatever the active state.
 */
package net.vallara.autopilot.core.session;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import app.util.Logger;
import net.vallara.autopilot.module.base.player.ForegroundListener;
import net.vallara.autopilot.module.base.player.ProgressListener;
import net.vallara.autopilot.module.base.player.ReadyListener;
import net.vallara.autopilot.module.base.player.SessionController;
import net.vallara.autopilot.module.base.player.TimeListener;

public class AppSession extends SessionController {
    /**
     * The listener lists are CopyOnWriteArrayLists, and each handler also loops over an ArrayList
     * copy, so an add or remove made during a callback does not change the loop already running.
     */
    private final CopyOnWriteArrayList<ReadyListener> startListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<TimeListener> endListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<ProgressListener> backgroundListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<ForegroundListener> foregroundListeners = new CopyOnWriteArrayList<>();
    private volatile boolean active = false;
    /**
     * Start time in milliseconds, set by initSession and reset to -1 by updateDuration. It is 0
     * before the first start.
     */
    private long sessionStartTime;
    /**
     * Duration of the last completed session in seconds. It stays 0.0 until the first end and
     * keeps its value after the session ends.
     */
    private double sessionDuration = 0.0D;
    private String sessionId;

    public AppSession() {
    }

    private void clearSessionId() {
        this.sessionId = null;
    }

    private void handleSessionEnd(long duration) {
        if (!this.active) {
            Logger.warn("AP_App_Session", "Duplicated session end!");
        } else {
            Logger.debug("AP_App_Session", "Session end, duration = %s ms", duration);
            this.updateDuration(duration);
            this.active = false;

            // Iterates a snapshot, so listeners added or removed inside a callback only take
            // effect on the next event. Unlike the start path, a null entry is not skipped.
            for (TimeListener listener : new ArrayList<>(this.endListeners)) {
                listener.onTimeUpdate(duration);
            }

            // Cleared only after the end callbacks, so they can still read the id through
            // getSessionId.
            this.clearSessionId();
        }
    }

    private void handleBackground(long time) {
        Logger.debug("AP_App_Session", "Session background!");
        // Neither this method nor handleForeground checks active, so these events reach listeners
        // even when no session is running.
        for (ProgressListener listener : new ArrayList<>(this.backgroundListeners)) {
            listener.onProgress(time);
        }

    }

    private void handleForeground() {
        Logger.debug("AP_App_Session", "Session foreground!");
        for (ForegroundListener listener : new ArrayList<>(this.foregroundListeners)) {
            listener.onForeground();
        }

    }

    private void handleStart() {
        if (this.active) {
            Logger.warn("AP_App_Session", "Duplicated session start!");
        } else {
            Logger.debug("AP_App_Session", "Session start!");
            // Set before the callbacks run, so a re-entrant startSession() from a listener is logged
            // as a duplicate start.
            this.active = true;
            this.initSession();
            for (ReadyListener listener : new ArrayList<>(this.startListeners)) {
                if (listener != null) {
                    listener.onReady();
                }
            }
        }

    }

    private void updateDuration(long duration) {
        // Only the first end after a start records a duration, because the start time is then set
        // to -1. The duration comes from the argument, not from the stored start time; for
        // example, 2500 ms gives 2.5.
        if (this.sessionStartTime > 0L) {
            this.sessionDuration = duration / 1000.0D;
            this.sessionStartTime = -1L;
        }

    }

    private void initSession() {
        this.sessionStartTime = System.currentTimeMillis();
        // Each start gets a new random UUID. getSessionId returns null before the first start and
        // between an end and the next start.
        this.sessionId = UUID.randomUUID().toString();
    }

    /**
     * Removes a listener that addBackgroundListener added.
     */
    @Override
    public void removeBackgroundListener(ProgressListener listener) {
        this.backgroundListeners.remove(listener);
    }

    @Override
    public void removeEndListener(TimeListener listener) {
        // Removes a listener that addEndListener added.
        this.endListeners.remove(listener);
    }

    @Override
    public void removeStartListener(ReadyListener listener) {
        // Removes a listener that addStartListener added.
        this.startListeners.remove(listener);
    }

    @Override
    public void addBackgroundListener(ProgressListener listener) {
        this.backgroundListeners.add(listener);
    }

    @Override
    public void addEndListener(TimeListener listener) {
        this.endListeners.add(listener);
    }

    @Override
    public void addForegroundListener(ForegroundListener listener) {
        this.foregroundListeners.add(listener);
    }

    @Override
    public void addStartListener(ReadyListener listener) {
        this.startListeners.add(listener);
    }

    @Override
    public double getDuration() {
        return this.sessionDuration;
    }

    @Override
    public String getSessionId() {
        return this.sessionId;
    }

    @Override
    public boolean isActive() {
        return this.active;
    }

    @Override
    public void endSession(long duration) {
        this.handleSessionEnd(duration);
    }

    @Override
    public void enterBackground(long time) {
        this.handleBackground(time);
    }

    @Override
    public void enterForeground() {
        this.handleForeground();
    }

    @Override
    public void startSession() {
        this.handleStart();
    }
}
