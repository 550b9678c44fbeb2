package net.vallara.autopilot.facade;

/**
 * Extends ApSdkApi, so an experiment handle also gives start, recorder, module and store access.
 */
public interface ExperimentManager extends ApSdkApi{

    /**
     * Callback interface.
     * <p>
     * The callback interface used to receive the next available version.
     */
    interface Callback {
        /**
         * Notify the next available mode.
         *
         * @param success whether the result is successful.
         * @param mode    the new mode.
         */
        void onResult(final boolean success, final ModeType mode);
    }

    /**
     * Register the callback.
     * @see Callback
     * @param callback the callback to register.
     */
    void register(final Callback callback);

    /**
     * Unregister the callback
     *
     * @param callback the callback to unregister.
     */
    void unregister(final Callback callback);

}
