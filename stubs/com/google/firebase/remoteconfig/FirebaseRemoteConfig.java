// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which no reachable
// registry serves. There is no config server: it serves the defaults it was given and the values
// handed to setServerValues, which a fetch takes up and activate makes current, as the real
// library does with the values it downloads. Tasks are play-services-tasks' own.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> server = new HashMap<>();
    private Map<String, String> fetched;
    private final Map<String, String> active = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // These settings are kept but never read, whereas the real settings set the fetch timeout
        // and minimum interval.
        this.settings = settings;
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaultsMap) {
        defaults.clear();
        for (Map.Entry<String, Object> e : defaultsMap.entrySet()) {
            defaults.put(e.getKey(), String.valueOf(e.getValue()));
        }
        return Tasks.forResult(null);
    }

    /** Takes up the server's values; they stay inactive until activate(). */
    public synchronized Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        // The interval is ignored, so every fetch takes the server values; the real library skips
        // fetches made within the minimum interval.
        fetched = new HashMap<>(server);
        return Tasks.forResult(null);
    }

    /** Completes with true when fetched values replaced the active ones. */
    public synchronized Task<Boolean> activate() {
        if (fetched == null) {
            return Tasks.forResult(false);
        }
        active.clear();
        active.putAll(fetched);
        fetched = null;
        return Tasks.forResult(true);
    }

    /** The active value, else the default, else "". */
    public synchronized String getString(String key) {
        String value = active.containsKey(key) ? active.get(key) : defaults.get(key);
        return value == null ? "" : value;
    }

    /** The active value, else the default, read as a number; 0 when neither is a number. */
    public synchronized double getDouble(String key) {
        for (String value : new String[] {active.get(key), defaults.get(key)}) {
            if (value != null) {
                try {
                    return Double.parseDouble(value);
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return 0d;
    }

    /**
     * Stands for the values held on the config server (the real library has no such member).
     * The next fetch takes them up.
     */
    public synchronized void setServerValues(Map<String, String> values) {
        server.clear();
        server.putAll(values);
    }
}
