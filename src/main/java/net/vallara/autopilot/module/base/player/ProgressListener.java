package net.vallara.autopilot.module.base.player;

/**
 * Single long-valued callback, which PlayerController uses for both progress and buffering.
 */
public interface ProgressListener {

    void onProgress(long progressPercent);

}
