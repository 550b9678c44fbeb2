package net.vallara.autopilot.facade;

/**
 * getModule on ApSdk returns null before initialization, so a handle exists only after init
 * completes.
 */
public interface ModuleHandle {

    /**
     * Get the current data info.
     *
     * @return the module info.
     */
    ModuleStatus getStatus();

    /**
     * Get a special member from a module.
     *
     * @param name of the member.
     * @return the result of the query.
     */
    <T> T getMember(final String name, final Class<T> memberType);

    /**
     * Record a value for the given key.
     *
     * @param key    the name of the data.
     * @param number the value.
     */
    void record(final String key, final Double number);

    void addListener(final StatusListener listener);

    /**
     * onChange carries no data; call getStatus again to read the new state.
     */
    interface StatusListener {
        void onChange();
    }
}
