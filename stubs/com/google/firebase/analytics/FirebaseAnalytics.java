// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which no reachable
// registry serves. Events are kept in memory instead of being sent, so a run can read them back.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {

    /** One logged event: its name and a copy of its parameters. */
    public static final class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private static FirebaseAnalytics instance;

    private final List<LoggedEvent> events = Collections.synchronizedList(new ArrayList<LoggedEvent>());
    private volatile boolean collectionEnabled = true;
    private volatile String userId;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Events are dropped while collection is disabled, as the real library does. */
    public void logEvent(String name, Bundle params) {
        if (!collectionEnabled) {
            return;
        }
        // Any name is kept, while the real library drops events whose names break its naming
        // rules.
        events.add(new LoggedEvent(name, params == null ? null : new Bundle(params)));
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void setUserId(String id) {
        userId = id;
    }

    // Read-back for the app's tests: the real library has no such members.

    public List<LoggedEvent> getLoggedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public boolean isAnalyticsCollectionEnabled() {
        return collectionEnabled;
    }

    public String getUserId() {
        return userId;
    }
}
