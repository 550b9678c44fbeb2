package com.ralraria.alarmclock.analytics;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import app.autopilot.ConfigApi;
import app.autopilot.ConfigReader;
import app.autopilot.ResourceInfo;

/**
 * Wraps Autopilot value reads. Each top-level read on a ConfigApi is timed by a new Firebase
 * Performance trace named for its value type, so callers can measure read cost by type. The
 * members helpers pass reads on a ConfigReader straight through with no trace.
 */
class AutopilotValues {
    static boolean getBoolean(ConfigApi configApi, String key, boolean defaultValue) {
        Trace trace = FirebasePerformance.getInstance().newTrace("autopilot_get_boolean");
        // The finally block stops the trace on both return and exception, so a read that throws
        // still closes its trace. The other traced helpers below follow the same pattern.
        try {
            trace.start();
            return configApi.getBoolean(key, defaultValue);
        } finally {
            trace.stop();
        }
    }

    static double getDouble(ConfigApi configApi, String key, double defaultValue) {
        Trace trace = FirebasePerformance.getInstance().newTrace("autopilot_get_double");
        try {
            trace.start();
            return configApi.getDouble(key, defaultValue);
        } finally {
            trace.stop();
        }
    }

    static ConfigReader getMembers(ConfigApi configApi, String key) {
        Trace trace = FirebasePerformance.getInstance().newTrace("autopilot_get_members");
        try {
            trace.start();
            return configApi.getMembers(key);
        } finally {
            trace.stop();
        }
    }

    static ResourceInfo getResource(ConfigApi configApi, String key) {
        Trace trace = FirebasePerformance.getInstance().newTrace("autopilot_get_resource");
        try {
            trace.start();
            return configApi.getResource(key);
        } finally {
            trace.stop();
        }
    }

    static String getString(ConfigApi configApi, String key, String defaultValue) {
        Trace trace = FirebasePerformance.getInstance().newTrace("autopilot_get_string");
        try {
            trace.start();
            return configApi.getString(key, defaultValue);
        } finally {
            trace.stop();
        }
    }

    /**
     * No trace here. Member reads only call the ConfigReader that getMembers returned, and that
     * getMembers call was itself traced.
     */
    static boolean getMembersBoolean(ConfigReader configReader, String key, boolean defaultValue) {
        return configReader.getBoolean(key, defaultValue);
    }

    static double getMembersNumber(ConfigReader configReader, String key, double defaultValue) {
        return configReader.getDouble(key, defaultValue);
    }

    static ResourceInfo getMembersResource(ConfigReader configReader, String key) {
        return configReader.getResource(key);
    }

    static String getMembersString(ConfigReader configReader, String key, String defaultValue) {
        return configReader.getString(key, defaultValue);
    }
}
