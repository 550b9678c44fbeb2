/*
 * Wraps one SharedPreferences instance. Getters pass the caller's default through, and each setter
 * writes one key with apply(), which updates memory at once and writes the file in the background.
 * The factories build a new wrapper on each call, but within a process a file name maps to one
 * SharedPreferences object, so separate wrappers over the same file see each other's writes.
 */
package common.app.core.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.tormerio.app.framework.HSApplication;

/**
 * A key-value store over SharedPreferences. The default store is the app's default preferences
 * file, the same one the framework's PreferenceHelper uses; a named store is a private
 * preferences file of that name.
 */
public class PreferenceStore {
    private final SharedPreferences preferences;

    /**
     * Protected so that subclasses such as PreferenceHelper can wrap the preferences they choose.
     */
    protected PreferenceStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Needs the application context, which HSApplication sets in attachBaseContext.
     */
    public static PreferenceStore getDefault() {
        Context context = HSApplication.getAppContext();
        return new PreferenceStore(PreferenceManager.getDefaultSharedPreferences(context));
    }

    public static PreferenceStore getInstance(Context context, String name) {
        // MODE_PRIVATE makes the file readable by this app alone.
        return new PreferenceStore(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        // Reading a key stored as another type, e.g. a long read with getInt, throws
        // ClassCastException rather than returning the default.
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }
}
