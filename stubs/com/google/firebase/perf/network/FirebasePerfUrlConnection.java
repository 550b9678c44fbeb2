// Stand-in for Firebase Performance's network instrumentation (com.google.firebase:firebase-perf),
// which no reachable registry serves. Connections are handed back unchanged: nothing is measured.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {

    public static Object instrument(Object connection) {
        // The real method wraps HTTP connections to time them.
        return connection;
    }
}
