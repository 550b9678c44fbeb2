package net.vallara.autopilot.facade.impl;

import net.vallara.autopilot.module.base.player.PlaybackListener;
import net.vallara.autopilot.module.base.player.PlayerController;

/**
 * Forwards playback callbacks to the controller and keeps one timestamp between calls.
 */
final public class SessionTimer implements PlaybackListener {

    private long startTime = 0;
    private final PlayerController tracker;

    public SessionTimer(PlayerController tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onStart() {
        tracker.enterForeground();
    }

    @Override
    public void onSeek(long duration) {
        // Seeking resets the stored timestamp to 0.
        startTime = 0;
        tracker.endSession(duration);
    }

    @Override
    public void onPause() {
        long now = System.currentTimeMillis();
        // Milliseconds since the last onStop. For example, a stop at 1000 and a pause at 4000 give
        // 3000. With no onStop since the last seek, or none at all, it is 0.
        long diff = startTime > 0 ? now - startTime : 0;
        tracker.enterBackground(diff);
    }

    @Override
    public void onStop() {
        startTime = System.currentTimeMillis();
        tracker.startSession();
    }
}
