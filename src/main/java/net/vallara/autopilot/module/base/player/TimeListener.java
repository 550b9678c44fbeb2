package net.vallara.autopilot.module.base.player;

/**
 * Single long-valued callback, which PlayerController uses for both seek and time updates.
 */
public interface TimeListener {

    void onTimeUpdate(long t);
}
