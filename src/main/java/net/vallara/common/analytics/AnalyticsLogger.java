/*
 * Three static entry points that each put string values into a Bundle and log it under the event
 * name through Firebase Analytics, using the app context from HSApplication.
 */
package net.vallara.common.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tormerio.app.framework.HSApplication;

import java.util.Map;

/**
 * Logs the common libraries' events to the framework's analytics library, Firebase Analytics.
 * Each parameter value goes out as a string.
 */
public class AnalyticsLogger {

    /**
     * params must not be null, since its entry set is read; an empty map logs the event with no
     * parameters.
     */
    public static void logEvent(String eventName, Map<String, String> params) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        FirebaseAnalytics.getInstance(HSApplication.getAppContext()).logEvent(eventName, bundle);
    }

    public static void logSingleValueEvent(String eventName, String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        FirebaseAnalytics.getInstance(HSApplication.getAppContext()).logEvent(eventName, bundle);
    }

    /**
     * For the libraries' own measurements rather than the app's.
     */
    public static void logInternalEvent(String eventName, Map<String, Object> params) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // String.valueOf turns each value into text, for example 3 into "3" and null into
            // "null".
            bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
        }
        FirebaseAnalytics.getInstance(HSApplication.getAppContext()).logEvent(eventName, bundle);
    }
}
