package net.vallara.common.config;

/**
 * Keeps the app's own config (see a_2) current.
 */
public class ConfigManager {

    /**
     * Reloads the config file on the next read.
     */
    public static void refresh() {
        a_2.clear();
    }
}
