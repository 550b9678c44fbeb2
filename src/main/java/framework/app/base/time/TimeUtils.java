/*
 * Rounds toward zero to a whole second: 1500 becomes 1000, and a negative time such as -1500
 * becomes -1000.
 */
package framework.app.base.time;

/**
 * Time helpers for the framework's libraries.
 */
public class TimeUtils {

    /**
     * Drops the milliseconds of a time in milliseconds, so it compares with times given to the
     * second, such as AppsFlyer's "yyyy-MM-dd HH:mm:ss" click and install times.
     */
    public static long normalizeTime(long time) {
        return time - time % 1000L;
    }
}
