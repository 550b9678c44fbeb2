package net.vallara.autopilot.facade;

/**
 * ApSdk implements this by forwarding to a new facade on each call. Before initialization it
 * returns null, or does nothing for start.
 */
public interface ApSdkApi {
    /**
     * Start a sdk, start mean the core will begin provide service.
     */
    void start();

    /**
     * Gets a default recorder.
     *
     * @return the default recorder.
     */
    MetricRecorder getRecorder();

    /**
     * Gets module representation.
     *
     * @param module the name of the module.
     * @return the representation of a special module.
     */
    ModuleHandle getModule(final String module);

    /**
     * Gets a default config store.
     *
     * @return the default config store.
     */
    ConfigStore getStore();
}
