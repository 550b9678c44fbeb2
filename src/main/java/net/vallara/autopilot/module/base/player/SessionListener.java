/*
 * Listener interface for the session lifecycle; only onSessionEnd carries data, the other three
 * are plain signals.
 */
package net.vallara.autopilot.module.base.player;

/**
 * Callbacks for the app's moves to the foreground and background and for a session's start and
 * end. onSessionEnd carries the session's duration in milliseconds.
 */
public interface SessionListener {

    void onForeground();

    void onSessionEnd(long duration);

    void onBackground();

    void onSessionStart();

}
