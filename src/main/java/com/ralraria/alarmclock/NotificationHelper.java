/*
 * Single shared helper that registers the alarm notification channel and hands out notification
 * builders already filled with title, text and the alarm icon. init must be called before anything
 * else, because it stores the application context that getNotificationManager and
 * createNotification read. On API 26 and later, builders use the channel id registered in init;
 * older versions set high priority instead.
 */
package com.ralraria.alarmclock;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class NotificationHelper {

    private NotificationManager notificationManager;
    private Context context;

    public static NotificationHelper getInstance() {
        return NotificationHelperHolder.INSTANCE;
    }


    /**
     * The holder class is only initialised on the first getInstance call, so the JVM creates the
     * instance lazily and once, even across threads.
     */
    private static class NotificationHelperHolder {

        /**
         * The singleton keeps a Context, but init stores the application context rather than the
         * caller's.
         */
        @SuppressLint("StaticFieldLeak")
        private static final NotificationHelper INSTANCE = new NotificationHelper();
    }


    /**
     * Fetched on first use and cached for later calls.
     */
    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    public NotificationCompat.Builder createNotification(String title, String content) {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This id string must match the one registered in init, or the notification has no
            // channel to post to.
            builder = new NotificationCompat.Builder(context, "Alarm Clock Channel Id");

        } else {
            builder = new NotificationCompat.Builder(context);
            builder.setPriority(Notification.PRIORITY_HIGH);
        }
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setSmallIcon(R.drawable.stat_notify_alarm);
        // The bitmap is decoded from resources again on every call.
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.stat_notify_alarm);
        builder.setLargeIcon(largeIcon);
        return builder;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Calling createNotificationChannel again with an existing id is allowed on Android.
            NotificationChannel channel = new NotificationChannel("Alarm Clock Channel Id", "Alarm Clock Alert Channel", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("Alarm Clock Channel");
            getNotificationManager().createNotificationChannel(channel);
        }
    }

    private NotificationHelper() {
    }
}
