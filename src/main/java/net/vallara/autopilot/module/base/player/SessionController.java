/*
 * Abstract contract for the session module, with calls that start and end a session and move it
 * between background and foreground, and queries for its state, id and duration. Each transition
 * has its own listener type.
 */
package net.vallara.autopilot.module.base.player;

import app.autopilot.base.Module;

/**
 * Module keeping the app session: its start, the app's moves to the background and foreground,
 * and its end. Times are long milliseconds, while getDuration returns a double.
 */
public abstract class SessionController extends Module {

    public abstract void enterForeground();

    public abstract void startSession();

    /**
     * elapsed is in long milliseconds, as the class comment gives for all times.
     */
    public abstract void enterBackground(long elapsed);

    public abstract void endSession(long duration);

    public abstract boolean isActive();

    public abstract String getSessionId();

    public abstract void addEndListener(TimeListener listener);

    /**
     * Foreground listeners have no remove method, unlike start, background and end listeners.
     */
    public abstract void addForegroundListener(ForegroundListener listener);

    /**
     * The start listener uses the ReadyListener type, so a start is signalled through onReady.
     */
    public abstract void addStartListener(ReadyListener listener);

    public abstract void removeStartListener(ReadyListener listener);

    /**
     * Background listeners use the ProgressListener type.
     */
    public abstract void addBackgroundListener(ProgressListener listener);

    public abstract void removeBackgroundListener(ProgressListener listener);

    public abstract void removeEndListener(TimeListener listener);

    /**
     * The only time returned as a double; the others are long.
     */
    public abstract double getDuration();

}
