/*
 * Thin wrappers over android.util.Log that write error, error-with-exception, info and verbose
 * messages under a single fixed tag, so all app logging filters together.
 */
package com.ralraria.alarmclock;

import android.util.Log;

public class AppLog {

    static void logError(String errorMessage) {

        Log.e("iHandyAlarmClock", errorMessage);
    }

    static void logErrorWithException(String errorMessage, Exception ex) {

        Log.e("iHandyAlarmClock", errorMessage, ex);
    }

    static void logInfo(String infoMessage) {

        Log.i("iHandyAlarmClock", infoMessage);
    }

    public static void logVerbose(String verboseMessage) {

        Log.v("iHandyAlarmClock", verboseMessage);
    }
}
