// Stand-in for Firebase Performance's Trace (com.google.firebase:firebase-perf), which no
// reachable registry serves. It measures the time between start and stop on this device only.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;

import com.google.firebase.perf.FirebasePerformance;

public class Trace {
    private final String name;
    private final FirebasePerformance owner;
    private long startMs = -1;
    private long durationMs = -1;

    public Trace(String name, FirebasePerformance owner) {
        this.name = name;
        this.owner = owner;
    }

    /** A second start is ignored, as is a stop without a start or a second stop. */
    public synchronized void start() {
        if (startMs < 0) {
            startMs = SystemClock.elapsedRealtime();
        }
    }

    public synchronized void stop() {
        if (startMs < 0 || durationMs >= 0) {
            return;
        }
        durationMs = SystemClock.elapsedRealtime() - startMs;
        owner.onTraceStopped(this);
    }

    public String getName() {
        return name;
    }

    /** -1 until the trace has stopped. */
    public synchronized long getDurationMs() {
        // Not a member of the real Trace, which reports durations to its backend instead.
        return durationMs;
    }
}
