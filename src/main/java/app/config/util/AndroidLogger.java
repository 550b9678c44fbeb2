/*
 * Implements Logger over android.util.Log and checks the debug flag from the stored Context on
 * each call. In debug mode, messages reach logcat and errors throw; otherwise messages are dropped
 * and errors go to ErrorReporter.
 */
package app.config.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import app.autopilot.base.Logger;
import app.config.report.ErrorReporter;

public class AndroidLogger implements Logger {

    private final Context context;

    public AndroidLogger(Context context) {
        this.context = context;
    }

    @Override
    public void log(int level, String tag, String msg) {
        if (AppStateUtils.isDebugMode(context)) {
            Log.println(level, tag, msg);
        }
    }

    @Override
    public void logError(String msg, Throwable throwable) {
        AssertionError assertionError;
        // The AssertionError constructor that takes a cause exists only from KitKat on, so older
        // devices keep the message but lose the cause.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            assertionError = new AssertionError(msg, throwable);
        } else {
            assertionError = new AssertionError(msg);
        }

        if (AppStateUtils.isDebugMode(context)) {
            throw assertionError;
        } else {
            ErrorReporter.getInstance().report(assertionError);
        }
    }
}
