// Stand-in for the AppsFlyer SDK (com.appsflyer:af-android-sdk), which no reachable registry
// serves. It keeps what the app hands it (key, listener, customer id, uninstall token, tracking
// state) and reports no conversion by itself: attribution needs AppsFlyer's servers.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AppsFlyerLib {

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private AppsFlyerConversionListener conversionListener;
    private String devKey;
    private boolean tracking;
    private boolean waitForCustomerUserId;
    private String customerUserId;
    private String uninstallToken;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public synchronized void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        conversionListener = listener;
    }

    public synchronized void startTracking(Application application, String key) {
        // Nothing is sent here, while the real startTracking reports the launch to AppsFlyer's
        // servers; calling it again only replaces the key.
        devKey = key;
        tracking = true;
    }

    /** isStopped true stops tracking; false lets it start again. */
    public synchronized void stopTracking(boolean isStopped, Context context) {
        if (isStopped) {
            tracking = false;
        }
    }

    public synchronized void waitForCustomerUserId(boolean wait) {
        waitForCustomerUserId = wait;
    }

    public synchronized void setCustomerIdAndTrack(String id, Context context) {
        customerUserId = id;
        waitForCustomerUserId = false;
    }

    public synchronized void updateServerUninstallToken(Context context, String token) {
        uninstallToken = token;
    }

    /** The id of this install: made once and kept in the stand-in's own preferences file. */
    public synchronized String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer-stub", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + UUID.randomUUID().toString().substring(0, 8);
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    // Read-back for the app's tests: the real SDK has no such members.

    public synchronized AppsFlyerConversionListener getConversionListener() {
        return conversionListener;
    }

    public synchronized String getDevKey() {
        return devKey;
    }

    /** Tracking runs once started, unless stopped or still waiting for the customer user id. */
    public synchronized boolean isTracking() {
        return tracking && !waitForCustomerUserId;
    }

    public synchronized String getCustomerUserId() {
        return customerUserId;
    }

    public synchronized String getUninstallToken() {
        return uninstallToken;
    }
}
