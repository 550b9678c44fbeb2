/*
 * Each call forwards to the FirebaseAnalytics instance of the given context and keeps nothing
 * here.
 */
package com.tormerio.app.framework.inner;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Hands the framework's consent and customer user id to its analytics library, Firebase
 * Analytics: no consent turns collection off.
 */
public class AnalyticsBridge {

    public static void setGdprConsentGranted(Context context, boolean granted) {
        // Passing true turns collection back on after an earlier false.
        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(granted);
    }

    public static void setCustomerUserId(Context context, String customerUserId) {
        // The id is attached to events logged after this call.
        FirebaseAnalytics.getInstance(context).setUserId(customerUserId);
    }
}
