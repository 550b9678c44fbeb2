/*
 * Parses the asset JSON once into a static JSONObject and walks it key by key for getInt and for
 * readers in this package through get. clear drops the cached object so the next read parses the
 * file again. load and clear share the class lock; the walk runs outside it on the object load
 * returned.
 */
package net.vallara.common.config;

import android.content.Context;

import com.tormerio.app.framework.HSApplication;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads the app's own config, the JSON file CONFIG_FILE in its assets, by a path of keys.
 */
public class AssetConfig {
    static final String CONFIG_FILE = "config.json";

    private static JSONObject config;

    /**
     * Returns the int at the path, or defaultValue when the config, a key on the path or an int
     * at its end is absent.
     */
    public static int getInt(int defaultValue, String... path) {
        Object value = get(path);
        // Any Number is cut down by intValue, so 2.9 gives 2, while a string such as "5" gives
        // defaultValue.
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    /**
     * An empty path returns the root object; for {"ads":{"limit":3}} the path ads, limit gives 3,
     * while for {"ads":3} it stops at the number and returns null.
     */
    static Object get(String... path) {
        Object node = load();
        for (String key : path) {
            if (!(node instanceof JSONObject)) {
                return null;
            }
            // opt gives null for a missing key, which ends the walk at the next key or reaches the
            // caller's type check.
            node = ((JSONObject) node).opt(key);
        }
        return node;
    }

    /**
     * Drops the loaded config, so the next read loads the file again.
     */
    static synchronized void clear() {
        config = null;
    }

    /**
     * Loaded once until cleared; a missing or unreadable file reads as an empty config.
     */
    private static synchronized JSONObject load() {
        if (config == null) {
            Context context = HSApplication.getAppContext();
            try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                // Stops at the end of the stream, where read returns -1.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                config = new JSONObject(out.toString("UTF-8"));
            } catch (Exception e) {
                // Any failure, a missing file or invalid JSON, caches an empty object, so the file
                // is not read again until clear is called.
                config = new JSONObject();
            }
        }
        return config;
    }
}
