package net.vallara.autopilot.module.base.player;

/**
 * Single long-valued callback, which SessionController uses for the end of a session: its duration,
 * in milliseconds.
 */
public interface TimeListener {

    void onTimeUpdate(long duration);
}
