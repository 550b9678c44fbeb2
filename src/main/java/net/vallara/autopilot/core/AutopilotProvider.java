/*
 * Serves no data: query, insert, update and the rest return null or zero, and all work goes
 * through call() with a method name. call() first looks up the SDK's manager and ignores every
 * method while it is null. CALL_INITIALIZE reports start, error and finish to InitMonitor around
 * manager.init(). It then requests remote config only when init succeeded.
 */
package net.vallara.autopilot.core;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import app.autopilot.AutopilotSdk;
import autopilot.client.api.monitor.InitMonitor;

/**
 * The SDK's side of the provider calls: CALL_INITIALIZE starts the manager,
 * CALL_REQUEST_REMOTE_CONFIG_FRAMEWORK asks for the topics' config and
 * CALL_ENABLE_SCHEDULE_REFRESH_CONFIG repeats that request. It serves no data.
 */
public class AutopilotProvider extends ContentProvider {

    /**
     * The authority is the package name plus .autopilot.provider, so each app gets its own.
     */
    public static Uri getUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".autopilot.provider");
    }

    private static TopicManager manager() {
        AutopilotSdkBase sdk = AutopilotSdk.getInstance();
        return sdk.getManager();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        TopicManager manager = manager();
        // A call that arrives before the SDK has a manager returns null without being queued, so
        // it is lost.
        if (manager == null) {
            return null;
        }
        switch (method) {
            case "CALL_INITIALIZE":
                InitMonitor monitor = InitMonitor.getInstance();
                monitor.notifyInitStart();
                boolean success;
                try {
                    success = manager.init();
                } catch (RuntimeException e) {
                    monitor.notifyError(e);
                    success = false;
                }
                monitor.notifyInitFinished(success);
                if (success) {
                    manager.requestRemoteConfig();
                }
                break;
            case "CALL_REQUEST_REMOTE_CONFIG_FRAMEWORK":
                manager.requestRemoteConfig();
                break;
            case "CALL_ENABLE_SCHEDULE_REFRESH_CONFIG":
                manager.enableScheduleRefresh();
                break;
            // An unknown method name does nothing and returns null, as the known ones do.
            default:
                break;
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
