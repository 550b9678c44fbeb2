/*
 * Both overloads end in one Log.i call. A TreeMap orders the parameters by key, so the same event
 * always prints the same line.
 */
package com.tormerio.app.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Logs the ad code's analytics events to logcat under the tag "HSAnalytics", one line an event:
 * its name and its parameters.
 */
public class HSAnalytics {
    private static final String TAG = "HSAnalytics";

    /** Parameters come as key, value pairs; a key without a value is dropped. */
    public static void logEvent(String eventName, String... keyValues) {
        Map<String, String> values = new TreeMap<>();
        // The loop stops before an unpaired last key, and a repeated key keeps its later value;
        // for example, ("a","1","b") logs {a=1}.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            values.put(keyValues[i], keyValues[i + 1]);
        }
        logEvent(eventName, values);
    }

    public static void logEvent(String eventName, Map<String, ?> values) {
        Log.i(TAG, eventName + (values != null ? " " + new TreeMap<>(values) : " {}"));
    }
}
