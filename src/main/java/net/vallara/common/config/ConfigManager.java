/*
 * Static hook that drops AssetConfig's cached JSON; the reload happens lazily on the next read.
 */
package net.vallara.common.config;

/**
 * Keeps the app's own config (see AssetConfig) current.
 */
public class ConfigManager {

    /**
     * Reloads the config file on the next read.
     */
    public static void refresh() {
        AssetConfig.clear();
    }
}
