/*
 * Derives the permission name from the package name, so it differs per application id, e.g.
 * package a.b gives a.b.permission.HS_BROADCAST.
 */
package framework.app.base.permission;

import android.content.Context;

/**
 * Permissions that the framework's libraries declare for themselves.
 */
public class PermissionUtils {

    /**
     * The signature permission, declared and held by the app in its manifest, that the
     * framework's broadcasts are sent with, so only the app's own receivers get them.
     */
    public static String getBroadcastPermission(Context context) {
        return context.getPackageName() + ".permission.HS_BROADCAST";
    }
}
