/*
 * Starts one ConfigServer per JVM on a free port from its default topics file. It then writes
 * remote mode on and the fetch and submit URLs into the SDK's preferences. Both steps happen
 * before the parent's onCreate runs.
 */
package com.ralraria.alarmclock;

import java.io.IOException;

import configserver.ConfigServer;

/**
 * The app's Application for the start command and the tests (robolectric.properties): before
 * AlarmClockApplication starts the Autopilot SDK, it starts the stand-in config server
 * (stubs/configserver) on this machine and points the SDK's download and upload URLs at it, so
 * that no run calls the placeholder hosts.
 */
public class StartApplication extends AlarmClockApplication {

    /**
     * Shared by every application instance in the JVM and never stopped here, so later onCreate
     * calls reuse the same server and port.
     */
    private static ConfigServer server;

    @Override
    public void onCreate() {
        // The class lock keeps two concurrent onCreate calls from starting two servers.
        synchronized (StartApplication.class) {
            if (server == null) {
                try {
                    // Port 0 lets the OS choose a free port, which getBaseUrl then carries; a
                    // failed start aborts the application's creation as an IllegalStateException.
                    server = ConfigServer.fromFile(ConfigServer.DEFAULT_TOPICS).start(0);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        // commit writes synchronously, so the URLs are already stored when super.onCreate runs.
        getSharedPreferences("PREFS_AUTO_PILOT", MODE_PRIVATE).edit()
                .putBoolean("prefs_key_remote_config_enabled", true)
                .putString("prefs_key_remote_config_download_url", server.getBaseUrl() + "/autopilot/v5/get")
                .putString("prefs_key_remote_config_upload_url", server.getBaseUrl() + "/autopilot/v5/submit")
                .commit();
        super.onCreate();
    }
}
