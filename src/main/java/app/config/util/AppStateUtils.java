/*
 * Static helpers that read facts from a Context: the debuggable flag, the SDK's private
 * preferences file and the remote-config switch stored in it. The two key helpers turn a string
 * into a char array.
 */
package app.config.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

/**
 * Facts about the running app that the SDK's logging and storage ask for.
 */
public final class AppStateUtils {

    private AppStateUtils() {
    }

    /**
     * True for a debuggable build of the app.
     */
    public static boolean isDebugMode(Context context) {
        // A null context counts as not debuggable; otherwise the FLAG_DEBUGGABLE bit of the
        // application flags decides.
        return context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * The SDK's own preferences file.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("PREFS_AUTO_PILOT", Context.MODE_PRIVATE);
    }

    /**
     * True when the SDK talks to the config server named in its own preferences
     * (prefs_key_remote_config_download_url / _upload_url) rather than to ServerUrls: the
     * preference prefs_key_remote_config_enabled turns this on.
     */
    public static boolean isRemoteEnabled(Context context) {
        // Gives false when the preference was never written, and also for a null context.
        return context != null && getPrefs(context).getBoolean("prefs_key_remote_config_enabled", false);
    }

    /**
     * Hands the characters of the key on as they stand.
     */
    public static char[] decodeKey(String key) {
        return key.toCharArray();
    }

    /**
     * Hands the characters of the signing key on as they stand.
     */
    public static char[] getSignKeyChars(String key) {
        return key.toCharArray();
    }
}
