package net.vallara.autopilot.module.base.player;

/**
 * PlayerController takes this type for both setReadyListener and setStopListener.
 */
public interface ReadyListener {

    void onReady();

}
