/*
 * Keeps one shared instance whose report writes each throwable at error level under the tag
 * AP_ErrorReporter, with its message and stack trace.
 */
package app.config.report;

import android.util.Log;

/**
 * Takes the SDK's errors in a release build, where AndroidLogger does not throw them. They are
 * written to the log.
 */
public final class ErrorReporter {
    private static final ErrorReporter INSTANCE = new ErrorReporter();

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    private ErrorReporter() {
    }

    public void report(Throwable throwable) {
        Log.e("AP_ErrorReporter", throwable.getMessage(), throwable);
    }
}
