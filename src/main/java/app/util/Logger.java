/*
 * Formats messages and hands them to a replaceable app.autopilot.base.Logger sink. debug, warn and
 * error share the private log path; wtf and wtfWithThrowable also log the text at ERROR, then call
 * logError, which in the default sink throws AssertionError.
 */
package app.util;

import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Logger {
    private static final app.autopilot.base.Logger DEFAULT_LOGGER = new app.autopilot.base.Logger() {
        @Override
        public void log(int priority, final String tag, final String message) {
            Log.println(priority, tag, message);
        }

        @Override
        public void logError(final String message, final Throwable throwable) {
            // The AssertionError constructor taking a cause exists only from KitKat on, so older
            // releases drop the throwable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                throw new AssertionError(message, throwable);
            } else {
                throw new AssertionError(message);
            }
        }
    };

    /**
     * Volatile so setLogger is seen across threads; each method reads it once, so its null check
     * and its call use one sink.
     */
    private static volatile app.autopilot.base.Logger currentLogger = DEFAULT_LOGGER;

    public static void debug(final String tag, final String message, final Object... params) {
        log(Log.DEBUG, tag, message, params);
    }

    public static void wtf(String message, final Object... params) {
        final app.autopilot.base.Logger logger = currentLogger;
        if (logger != null) {
            if (params != null) {
                List<String> sParams = new ArrayList<>();
                for (Object p : params) {
                    // Null arguments become empty strings and every argument becomes a String, so
                    // placeholders must be %s; for example %d with a String argument throws
                    // IllegalFormatConversionException.
                    sParams.add(p != null ? p.toString() : "");
                }
                message = String.format(message, sParams.toArray());
            }
            // Passing the message as an argument to "%s" keeps any percent sign already in it from
            // being read as a format spec a second time.
            Logger.error("", "%s", message);
            logger.logError(message, null);
        }
    }

    public static void wtfWithThrowable(Throwable throwable, String message, final Object... params) {
        final app.autopilot.base.Logger logger = currentLogger;
        if (logger != null) {
            if (params != null) {
                List<String> sParams = new ArrayList<>();
                for (Object p : params) {
                    sParams.add(p != null ? p.toString() : "");
                }
                message = String.format(message, sParams.toArray());
            }
            Logger.error("", "%s", message);
            logger.logError(message, throwable);
        }
    }

    public static void error(final String tag, final String message, final Object... params) {
        log(Log.ERROR, tag, message, params);
    }

    private static void log(final int priority, final String tag,
                            String message, final Object... params) {
        final app.autopilot.base.Logger logger = currentLogger;
        if (logger != null) {
            if (params != null) {
                List<String> sParams = new ArrayList<>();
                for (Object p : params) {
                    if (p != null) {
                        sParams.add(p.toString());
                    } else {
                        sParams.add("");
                    }
                }
                message = String.format(message, sParams.toArray());
            }
            logger.log(priority, tag, message);
        }
    }

    /**
     * Passing null turns off all logging, wtf included, because every path checks for a null sink
     * first.
     */
    public static void setLogger(final app.autopilot.base.Logger logger) {
        currentLogger = logger;
    }

    public static void warn(final String tag, final String message, final Object... params) {
        log(Log.WARN, tag, message, params);
    }
}
