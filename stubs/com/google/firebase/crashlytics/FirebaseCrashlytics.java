// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which no reachable
// registry serves. Recorded exceptions are kept in memory instead of being uploaded.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final List<Throwable> recorded = Collections.synchronizedList(new ArrayList<Throwable>());

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        if (throwable != null) {
            recorded.add(throwable);
        }
    }

    /** Read-back for the app's tests: the real library has no such member. */
    public List<Throwable> getRecordedExceptions() {
        synchronized (recorded) {
            return new ArrayList<>(recorded);
        }
    }
}
