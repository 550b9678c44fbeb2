/*
 * Wraps android.util.Log: debug calls go through isDebugging, which checks the tag's loggable
 * level on every call, while info and error calls write without any check.
 */
package com.tormerio.commons.utils;

import android.util.Log;

/**
 * The ad code's logger. Debug output is on when the "HSLog" tag is loggable at DEBUG
 * (adb shell setprop log.tag.HSLog DEBUG); info and errors always reach logcat.
 */
public class HSLog {
    private static final String TAG = "HSLog";

    public static boolean isDebugging() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void d(String tag, String msg) {
        // The check always uses the fixed HSLog tag, not the caller's tag, so one property
        // switches debug output for every tag.
        if (isDebugging()) {
            Log.d(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String msg) {
        e(TAG, msg);
    }
}
