package net.vallara.autopilot.facade;

/**
 * Each put returns the editor so calls can chain. Changes go to the store through commit, which
 * returns nothing, so callers get no success signal.
 */
public interface ConfigStore {

    /**
     * Config editor.
     * <p>
     * The config editor obtained from {@code ConfigStore} to set or clear the config value.
     *
     * @link ConfigStore
     */
    interface Editor {
        /**
         * Sets a string value with the specified key.
         *
         * @param key   the key
         * @param value the value
         */
        Editor putString(final String key, final String value);

        /**
         * Sets a 32-bit integer value with the specified key.
         *
         * @param key   the key
         * @param value the value
         */
        Editor putInt(final String key, int value);

        /**
         * Sets a double value with the specified key.
         *
         * @param key   the key
         * @param value the value
         */
        Editor putDouble(final String key, double value);

        /**
         * Sets a Boolean value with the specified key.
         *
         * @param key   the key
         * @param value the value
         */
        Editor putBoolean(final String key, boolean value);

        /**
         * Clear the values.
         */
        void clear();

        /**
         * Commit the modify to store.
         */
        void commit();
    }

    /**
     * Returns an editor; values set on it reach the store only through Editor.commit.
     */
    Editor edit();
}
