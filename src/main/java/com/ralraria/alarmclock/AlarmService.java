package com.ralraria.alarmclock;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import androidx.core.app.NotificationCompat;

/**
 * Shows the notification of a ringing alarm or of a silenced alarm.
 */
public class AlarmService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A sticky service can be restarted with a null intent. With no alarm to show, it asks not
        // to be restarted again.
        if (intent == null) {
            return START_NOT_STICKY;
        }

        // The alarm arrives as raw parcel bytes. They are unmarshalled into a fresh Parcel and the
        // read position is rewound to 0 before CREATOR reads from it.
        byte[] rawData = intent.getByteArrayExtra(AlarmDao.ALARM_RAW_DATA);
        Alarm alarm = null;
        if (rawData != null) {
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(rawData, 0, rawData.length);
            parcel.setDataPosition(0);

            alarm = Alarm.CREATOR.createFromParcel(parcel);
            parcel.recycle();
        }
        if (alarm == null) {
            return START_NOT_STICKY;
        }

        // "alarm_is_update" selects the silenced notification, with a time-out in minutes
        // defaulting to 0. Otherwise the ringing notification is shown.
        if (intent.getBooleanExtra("alarm_is_update", false)) {
            int timeOut = intent.getIntExtra("alarm_time_out", 0);
            showSilencedNotification(alarm, timeOut);
        } else {
            showAlarmNotification(alarm);
        }

        // Sticky only once an alarm was actually shown.
        return START_STICKY;
    }


    /**
     * Puts the service in the foreground with the alarm notification.
     */
    private void showAlarmNotification(Alarm alarm) {

        Intent alarmIntent = new Intent(this, AlarmAlert.class);
        alarmIntent.putExtra(AlarmDao.ALARM_INTENT_EXTRA, alarm);

        // The alarm id is the request code, so each alarm gets its own pending intent. An existing
        // one for the same id takes this ring's alarm as its extra.
        PendingIntent alertPendingIntent = PendingIntent.getActivity(this, alarm.id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Use the alarm's label or default label in the notification.
        String label = alarm.getLabelOrDefault(this);
        NotificationCompat.Builder notificationBuilder =
                NotificationHelper.getInstance().createNotification(label, getString(R.string.alarm_notify_text));
        notificationBuilder.setContentIntent(alertPendingIntent);
        notificationBuilder.setWhen(alarm.time);
        Notification notification = notificationBuilder.build();

        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        // The notification id equals the alarm id, the same id showSilencedNotification cancels
        // and posts under.
        startForeground(alarm.id, notification);
    }

    private void showSilencedNotification(final Alarm alarm, int minutes) {
        Intent setAlarmIntent = new Intent(this, SetAlarm.class);
        setAlarmIntent.putExtra("alarm_id", alarm.id);
        PendingIntent setAlarmPendingIntent = PendingIntent.getActivity(this, alarm.id, setAlarmIntent, 0);

        String label = alarm.getLabelOrDefault(this);

        String message = getString(R.string.alarm_alert_alert_silenced, minutes);
        NotificationCompat.Builder notificationBuilder =
                NotificationHelper.getInstance().createNotification(label, message);
        notificationBuilder.setContentIntent(setAlarmPendingIntent);
        notificationBuilder.setWhen(alarm.time);
        Notification notification = notificationBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Display alarm snoozing notification.
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Leaves the foreground and clears any notification with this alarm id first, then posts
        // the auto-cancelling silenced one under the same id, which needs no running service.
        stopForeground(true);
        nm.cancel(alarm.id);
        nm.notify(alarm.id, notification);
        stopSelf();
    }
}
