/*
 * Asks for the draw-over-other-apps permission on Android 10 and later when it is missing, and
 * logs each step through AnalyticsReporter. showOverlayPermissionPromptIfNeeded shows a dialog
 * whose two buttons either log access_later or open the system overlay settings for this package.
 * The host activity must pass its own onActivityResult calls to this class's onActivityResult,
 * which then logs whether the permission was granted.
 */
package com.ralraria.alarmclock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceActivity;
import android.provider.Settings;

import com.ralraria.alarmclock.analytics.AnalyticsReporter;

public final class OverlayPermissionHelper
{
    public static void showOverlayPermissionPromptIfNeeded(final Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Settings.canDrawOverlays(activity)) {
            createOverlayPermissionDialog(activity).show();
            trackEvent(activity, "access_show");
        }
    }

    private static AlertDialog createOverlayPermissionDialog(final Activity activity) {
        // The label and action pairs are the same in both dialogs: the left label logs
        // access_later and the right label opens settings. Only their button slots are swapped for
        // PreferenceActivity.
        if (activity instanceof PreferenceActivity) {
            // Not cancelable, so a back press or an outside tap does not dismiss it; the user has
            // to choose a button.
            return new AlertDialog.Builder(activity).setTitle(R.string.sys_alert_dialog_title).setMessage(R.string.sys_alert_dialog_message).setCancelable(false).setNegativeButton(R.string.sys_alert_dialog_left_btn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, final int which) {
                    trackEvent(activity, "access_later");
                }
            }).setPositiveButton(R.string.sys_alert_dialog_right_btn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, final int which) {
                    requestOverlayPermission(activity);
                }
            }).create();
        }
        return new AlertDialog.Builder(activity).setTitle(R.string.sys_alert_dialog_title).setMessage(R.string.sys_alert_dialog_message).setCancelable(false).setPositiveButton(R.string.sys_alert_dialog_left_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int which) {
                trackEvent(activity, "access_later");
            }
        }).setNegativeButton(R.string.sys_alert_dialog_right_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int which) {
                requestOverlayPermission(activity);
            }
        }).create();
    }

    private static void requestOverlayPermission(final Activity activity) {
        // Request code 1234 is the value onActivityResult checks for; both must change together.
        activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName())), 1234);
        trackEvent(activity, "access_now");
    }

    public static void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        // The outcome is decided by querying canDrawOverlays again. resultCode and data are not
        // read.
        if (requestCode == 1234 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(activity)) {
                trackEvent(activity, "authorization_failed");
            }
            else {
                trackEvent(activity, "authorization_success");
            }
        }
    }

    private static void trackEvent(final Activity activity, final String eventName) {
        // The third argument, passed as null here, carries no extra parameters for the event.
        AnalyticsReporter.logEvent(activity, eventName, null);
    }
}
