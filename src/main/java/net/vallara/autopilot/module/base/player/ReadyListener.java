package net.vallara.autopilot.module.base.player;

/**
 * SessionController takes this type for both addStartListener and removeStartListener.
 */
public interface ReadyListener {

    void onReady();

}
