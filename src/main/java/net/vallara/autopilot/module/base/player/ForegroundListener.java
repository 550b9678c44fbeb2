/*
 * One-method callback interface with no arguments and no result.
 */
package net.vallara.autopilot.module.base.player;

/**
 * Single no-argument callback, registered through SessionController.addForegroundListener.
 */
public interface ForegroundListener {

    void onForeground();

}
