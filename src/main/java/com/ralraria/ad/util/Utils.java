/*
 * Helpers that classify the screen and run work on a Handler's thread; the screen size is read
 * once and cached in a static field, and postUntilDone blocks its caller until the posted work has
 * run.
 */
package com.ralraria.ad.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;

public final class Utils {

    /**
     * Null until the first getScreenSize call; after that the cached value is returned whatever
     * Context is passed.
     */
    private static Integer screenSize;

    public static int getScreenSize(Context context) {
        if (screenSize == null) {
            screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        }
        return screenSize;
    }

    public static boolean isPhone(Context context) {
        return !isTablet(context);
    }

    public static boolean isTablet(Context context) {
        return getScreenSize(context) > Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    public static void post(Handler handler, final Runnable runnable) {
        handler.post(runnable);
    }

    public static void postUntilDone(Handler handler, final Runnable runnable) {
        final Object lock = new Object();
        // Holding the lock while posting keeps the posted block from reaching notify before wait
        // has released the lock, so the wakeup cannot be missed.
        synchronized (lock) {
            try {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (runnable != null) {
                            runnable.run();
                        }
                        synchronized (lock) {
                            lock.notify();
                        }
                    }
                });
                lock.wait();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
