/*
 * Holds one shared instance whose start() has an empty body, so repeated calls do nothing.
 */
package lib.core.app.service;

/**
 * The framework's background services, started by HSApplication in the main process. This app
 * registers none, so starting runs nothing.
 */
public class ServiceManager {
    private static final ServiceManager INSTANCE = new ServiceManager();

    public static ServiceManager getInstance() {
        return INSTANCE;
    }

    public void start() {
    }
}
