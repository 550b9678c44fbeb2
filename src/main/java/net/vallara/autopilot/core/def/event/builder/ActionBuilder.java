package net.vallara.autopilot.core.def.event.builder;

/**
 * ActionBuilder which defines methods to create an Action
 */

public interface ActionBuilder {
    /**
     * Put int value
     * @param key label
     * @param value int value
     * @return {@link ActionBuilder}
     */
    ActionBuilder putInt(String key, int value);

    /**
     * Put string value
     * @param key label
     * @param value String value
     * @return {@link ActionBuilder}
     */
    ActionBuilder putString(String key, String value);

    /**
     * Put double value
     * @param key label
     * @param value double value
     * @return {@link ActionBuilder}
     */
    ActionBuilder putDouble(String key, double value);

    /**
     * Put boolean value
     * @param key label
     * @param value boolean value
     * @return {@link ActionBuilder}
     */
    ActionBuilder putBoolean(String key, boolean value);

    /**
     * Write the values put so far
     * @param flag flag
     */
    void commit(boolean flag);

    /**
     * Build an action
     * @return {@link ActionBuilder}
     */
    ActionBuilder build();
}
