/*
 * Reports two independent flags for a module: whether it is ready and whether it is enabled.
 */
package net.vallara.autopilot.facade;

public interface ModuleStatus {
    boolean isReady();

    boolean isEnabled();
}
