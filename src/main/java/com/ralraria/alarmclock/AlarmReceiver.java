/*
 * Every path reads the alarm bytes that AlarmDao marshalled into the intent, except the snooze
 * cancel, which carries none. For a ringing alert the receiver reloads the row and keeps the
 * scheduled time. It then takes a wake lock, starts AlarmService in the foreground, opens the
 * AlarmAlert screen and finally schedules the next alert.
 */
package com.ralraria.alarmclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

/**
 * Rings an alarm (ALARM_ALERT, SNOOZE_ALARM_ALERT), turns a timed-out one into the silenced
 * notification (alarm_killed) and cancels a pending snooze (cancel_snooze).
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Minutes a ringing alarm plays before AlarmAlert silences it.
     */
    static final int ALARM_TIMEOUT_MINUTES = 10;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Handled before the raw-data check, because a cancel such as the one SetAlarm sends
        // carries no alarm.
        if (AlarmDao.CANCEL_SNOOZE_ACTION.equals(action)) {
            AlarmDao.cancelSnooze(context);
            return;
        }

        byte[] raw = intent.getByteArrayExtra(AlarmDao.ALARM_RAW_DATA);
        // Any other action without the alarm bytes is dropped.
        if (raw == null) {
            return;
        }

        if (AlarmDao.ALARM_KILLED_ACTION.equals(action)) {
            // The ringing service leaves the foreground; the silenced notification takes its place.
            context.stopService(new Intent(context, AlarmService.class));
            Intent silenced = new Intent(context, AlarmService.class);
            silenced.putExtra(AlarmDao.ALARM_RAW_DATA, raw);
            silenced.putExtra("alarm_is_update", true);
            // The timeout in minutes falls back to ALARM_TIMEOUT_MINUTES when the sender put none.
            silenced.putExtra("alarm_time_out", intent.getIntExtra("alarm_time_out", ALARM_TIMEOUT_MINUTES));
            context.startService(silenced);
            return;
        }

        // Actions other than the two alert kinds end here.
        if (!AlarmDao.ALARM_ALERT_ACTION.equals(action) && !AlarmDao.SNOOZE_ALARM_ALERT_ACTION.equals(action)) {
            return;
        }

        // The row holds edits made after the alert was scheduled; the alert time comes from the intent.
        Alarm scheduled = AlarmDao.unmarshall(raw);
        Alarm alarm = AlarmDao.getAlarmById(context, scheduled.id);
        // An alarm deleted since its alert was scheduled does not ring.
        if (alarm == null) {
            return;
        }
        alarm.time = scheduled.time;

        if (AlarmDao.SNOOZE_ALARM_ALERT_ACTION.equals(action)) {
            // The snooze that just fired is cleared before the alarm rings again.
            AlarmDao.cancelSnooze(context);
        }

        // Released by AlarmAlert when it closes.
        WakeLockHelper.acquireWakeLock(context);

        Intent service = new Intent(context, AlarmService.class);
        service.putExtra(AlarmDao.ALARM_RAW_DATA, AlarmDao.marshall(alarm));
        // Through ContextCompat the service is started in the foreground where the platform
        // requires it, so it can start from a broadcast.
        ContextCompat.startForegroundService(context, service);

        Intent alert = new Intent(context, AlarmAlert.class);
        alert.putExtra(AlarmDao.ALARM_INTENT_EXTRA, alarm);
        // NEW_TASK is needed to start an activity from a receiver's context. NO_USER_ACTION keeps
        // this launch from counting as user interaction for the activity currently shown.
        alert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        context.startActivity(alert);

        // A daily alarm: its next occurrence becomes the next alert.
        AlarmDao.setNextAlert(context);
    }
}
