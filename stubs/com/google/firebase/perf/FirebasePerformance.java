// Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf), which no
// reachable registry serves. Traces time themselves locally; finished ones are kept in memory.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebasePerformance {

    private static final FirebasePerformance INSTANCE = new FirebasePerformance();

    private final List<Trace> finished = Collections.synchronizedList(new ArrayList<Trace>());

    private FirebasePerformance() {
    }

    public static FirebasePerformance getInstance() {
        return INSTANCE;
    }

    public Trace newTrace(String name) {
        return new Trace(name, this);
    }

    /** Called by Trace.stop. */
    public void onTraceStopped(Trace trace) {
        // The real library has no such public member and sends stopped traces to its backend.
        finished.add(trace);
    }

    /** Read-back for the app's tests: the real library has no such member. */
    public List<Trace> getFinishedTraces() {
        synchronized (finished) {
            return new ArrayList<>(finished);
        }
    }
}
