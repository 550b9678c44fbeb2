/*
 * Thin string accessor over AssetConfig.get that does no conversion.
 */
package net.vallara.common.config;

/**
 * Reads strings from the app's own config (see AssetConfig) by a path of keys.
 */
public class ConfigReader {

    /**
     * Returns the string at the path, or null when a key on the path or a string at its end is
     * absent.
     */
    public static String getString(String... path) {
        Object value = AssetConfig.get(path);
        // A number at the path gives null, not its text; for example 5 does not become "5".
        return value instanceof String ? (String) value : null;
    }
}
