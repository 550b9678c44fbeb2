package net.vallara.autopilot.facade.impl;

import net.vallara.autopilot.module.base.player.SessionController;
import net.vallara.autopilot.module.base.player.SessionListener;

/**
 * Forwards session callbacks to the controller and keeps one timestamp between calls.
 */
final public class SessionTimer implements SessionListener {

    private long startTime = 0;
    private final SessionController tracker;

    public SessionTimer(SessionController tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onForeground() {
        tracker.enterForeground();
    }

    @Override
    public void onSessionEnd(long duration) {
        // Ending a session resets the stored timestamp to 0.
        startTime = 0;
        tracker.endSession(duration);
    }

    @Override
    public void onBackground() {
        long now = System.currentTimeMillis();
        // Milliseconds since the last session start. For example, a start at 1000 and a move to the
        // background at 4000 give 3000. With no start since the last end, or none at all, it is 0.
        long diff = startTime > 0 ? now - startTime : 0;
        tracker.enterBackground(diff);
    }

    @Override
    public void onSessionStart() {
        startTime = System.currentTimeMillis();
        tracker.startSession();
    }
}
