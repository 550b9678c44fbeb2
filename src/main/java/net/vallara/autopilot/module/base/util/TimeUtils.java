/*
 * Static date comparison helper; the private constructor keeps it from being instantiated.
 */
package net.vallara.autopilot.module.base.util;

import java.util.Calendar;

/**
 * Date helpers.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    /**
     * True when both times fall on the same calendar day in the device's time zone.
     */
    public static boolean isSameDay(long firstMillis, long secondMillis) {
        // Calendar.getInstance uses the default time zone and locale, which sets where a day
        // begins.
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(firstMillis);
        Calendar second = Calendar.getInstance();
        second.setTimeInMillis(secondMillis);
        // Both fields are needed: day 1 of two different years has the same DAY_OF_YEAR but a
        // different YEAR, so that pair gives false.
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }
}
