package net.vallara.autopilot.module.base.player;

/**
 * Single no-argument callback, registered through PlayerController.setEndListener.
 */
public interface EndListener {

    void onEnd();

}
