package net.vallara.autopilot.module.base.player;

/**
 * Callbacks for start, seek, pause and stop. onSeek carries the session's duration in milliseconds.
 */
public interface PlaybackListener {

    void onStart();

    void onSeek(long duration);

    void onPause();

    void onStop();

}
