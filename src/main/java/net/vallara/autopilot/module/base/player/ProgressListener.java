package net.vallara.autopilot.module.base.player;

/**
 * Single long-valued callback, which SessionController uses for the background: the time since the
 * session started, in milliseconds.
 */
public interface ProgressListener {

    void onProgress(long elapsed);

}
