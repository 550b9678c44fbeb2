package com.ralraria.alarmclock;

import android.content.Context;
import android.os.PowerManager;

class WakeLockHelper {

    /**
     * Static, so the whole process shares one lock.
     */
    private static PowerManager.WakeLock wakeLock = null;

    // Acquires the wake lock once; later calls while it is held do nothing
    static void acquireWakeLock(Context context) {

        AppLog.logVerbose("Acquiring cpu wake lock");

        if (wakeLock != null)
            return;

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The partial lock keeps the CPU running. The wakeup and ON_AFTER_RELEASE flags have no
        // effect on a partial lock; AlarmAlert turns the screen on with its window flags.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "iHandyAlarmClock");
        wakeLock.acquire();
    }

    static void releaseWakeLock() {

        AppLog.logVerbose("Releasing cpu wake lock");

        // Does nothing if no lock is held.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }
}
