package net.vallara.autopilot.core.def;

/**
 * StateFlags
 */

public interface StateFlags {
    /**
     * Whether the instance is enabled
     * @return True if is enabled
     */
    boolean isEnabled();

    /**
     * Whether the instance is ready
     * @return True if is ready
     */
    boolean isReady();
}
