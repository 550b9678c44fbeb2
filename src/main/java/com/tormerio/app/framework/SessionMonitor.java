/*
 * One counter turns start and stop calls into session edges: the step from 0 to 1 sends
 * SESSION_START, and the step from 1 to 0 sends SESSION_END. Moving between activities keeps the
 * count above 0, because the next activity starts before the previous one stops.
 */
package com.tormerio.app.framework;

import android.app.Activity;

import hs.app.commons.notification.NotificationCenter;

/**
 * Follows the app's activities and tells the notification center when a session starts (the
 * first activity comes to the foreground) and ends (the last one leaves it).
 */
public class SessionMonitor {
    public static final String SESSION_START = "hs.app.session.SESSION_START";
    public static final String SESSION_END = "hs.app.session.SESSION_END";

    /**
     * Activities started and not yet stopped. Lifecycle callbacks run on the main thread.
     */
    private static int startedActivities = 0;

    public static void onActivityCreate(Activity activity) {
    }

    public static void onActivityDestroy(Activity activity) {
    }

    public static void onActivityStart(Activity activity) {
        startedActivities++;
        if (startedActivities == 1) {
            NotificationCenter.sendNotification(SESSION_START);
        }
    }

    /**
     * A stop by the back key ends the session the same way as leaving by the home key.
     */
    public static void onActivityStop(Activity activity, boolean backPressed) {
        // A stop without a matching start is ignored, so the count never goes negative and
        // SESSION_END is not sent twice.
        if (startedActivities == 0) {
            return;
        }
        startedActivities--;
        if (startedActivities == 0) {
            NotificationCenter.sendNotification(SESSION_END);
        }
    }
}
