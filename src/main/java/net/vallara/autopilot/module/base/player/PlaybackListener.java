package net.vallara.autopilot.module.base.player;

/**
 * Callbacks for start, seek, pause and stop. onSeek carries a long start time.
 */
public interface PlaybackListener {

    void onStart();

    void onSeek(long startTime);

    void onPause();

    void onStop();

}
