/*
 * Wraps a Runnable so the linkage errors of a missing or outdated library become a warning under
 * the AppUtils tag; other errors and exceptions still reach the caller.
 */
package net.vallara.common.utils.AppUtils;

import android.util.Log;

/**
 * Runs a call into an optional library: a library that is absent, or too old to have the member
 * called, is logged with the given message instead of stopping the caller.
 */
public class OptionalLibrary {
    private static final String TAG = "AppUtils";

    public static void run(Runnable call, String notFoundMessage, String upgradeMessage) {
        try {
            call.run();
        } catch (NoClassDefFoundError e) {
            Log.w(TAG, notFoundMessage);
        } catch (NoSuchMethodError | AbstractMethodError e) {
            Log.w(TAG, upgradeMessage);
        }
    }
}
