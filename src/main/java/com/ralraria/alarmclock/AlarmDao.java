/*
 * Stores and schedules alarms through static methods over the content provider, the default
 * preferences and a private AlarmClock preferences file. Writes that change timing end in
 * setNextAlert, which brings each enabled alarm's next time up to date, registers one AlarmManager
 * alarm clock for the earliest, and re-registers or drops the snooze kept in preferences. Alerts
 * reach AlarmReceiver as broadcasts carrying the alarm marshalled to bytes. The normal alert and
 * the snooze differ only by action, so either can be replaced or cancelled without touching the
 * other.
 */
package com.ralraria.alarmclock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import com.ralraria.alarmclock.settingwidgets.AlarmSettings;
import com.tormerio.app.framework.HSApplication;

import java.util.Calendar;

/**
 * Static access to the alarms: the provider's rows, the 24-hour choice, and the one AlarmManager
 * alert for the next enabled alarm plus the one for a pending snooze.
 */
public class AlarmDao {

    static final String ALARM_ALERT_ACTION = "com.ralraria.alarmclock.ALARM_ALERT";
    static final String SNOOZE_ALARM_ALERT_ACTION = "com.ralraria.alarmclock.SNOOZE_ALARM_ALERT";
    static final String ALARM_KILLED_ACTION = "com.ralraria.alarmclock.alarm_killed";
    static final String CANCEL_SNOOZE_ACTION = "com.ralraria.alarmclock.cancel_snooze";
    /**
     * Holds marshall() bytes in alert and killed broadcasts; ALARM_INTENT_EXTRA holds the
     * Parcelable Alarm that the ringing screen reads.
     */
    static final String ALARM_RAW_DATA = "intent.extra.alarm_raw";
    static final String ALARM_INTENT_EXTRA = "intent.extra.alarm";

    // The pending snooze: which alarm and when
    private static final String PREFERENCES = "AlarmClock";
    private static final String PREF_SNOOZE_ID = "snooze_id";
    private static final String PREF_SNOOZE_TIME = "snooze_time";

    /**
     * The free package's alarms are under FREE_CONTENT_URI, as AdvancedActivity writes them.
     */
    private static Uri contentUri(Context context) {
        // The package name alone decides; every other package uses CONTENT_URI.
        return context.getPackageName().equals("com.ralraria.alarmclock.free")
                ? Alarm.AlarmUris.FREE_CONTENT_URI : Alarm.AlarmUris.CONTENT_URI;
    }

    public static Alarm getAlarm(ContentResolver contentResolver, int alarmId) {
        // Negative ids, such as the -1 that marks no snooze, skip the query and return null.
        if (alarmId < 0) {
            return null;
        }
        // The URI comes from the application context; only the resolver comes from the caller.
        return queryAlarm(contentResolver, ContentUris.withAppendedId(contentUri(HSApplication.getAppContext()), alarmId));
    }

    private static Alarm queryAlarm(ContentResolver contentResolver, Uri uri) {
        Cursor cursor = contentResolver.query(uri, Alarm.COLUMNS, null, null, null);
        Alarm alarm = null;
        if (cursor != null) {
            // Only the first row is read, and a missing row yields null; the cursor is closed
            // either way.
            if (cursor.moveToFirst()) {
                alarm = new Alarm(cursor);
            }
            cursor.close();
        }
        return alarm;
    }

    public static Cursor getAlarmsCursor(ContentResolver contentResolver) {
        // Sorted by hour and then minutes, so rows run from earliest to latest time of day. The
        // caller owns the cursor and must close it.
        return contentResolver.query(contentUri(HSApplication.getAppContext()), Alarm.COLUMNS, null, null,
                Alarm.HOUR + ", " + Alarm.MINUTES);
    }

    /**
     * The settings screen's 24-hour choice, read from the default preferences under the key the
     * screen's CheckBoxPreference writes.
     */
    public static boolean is24HourMode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("hour_mode", false);
    }

    /**
     * A new alarm at the current time, off, with the default volume settings. Returns its id.
     */
    static int addAlarm(Context context) {
        // Refreshes the static AlarmSettings defaults before they are copied into the new row.
        AlarmSettings.loadVolumeSettings(context);
        Calendar calendar = Calendar.getInstance();
        ContentValues values = new ContentValues();
        // Starts at the current hour and minute. TIME is left out here; setAlarm fills it in when
        // the alarm is saved.
        values.put(Alarm.HOUR, calendar.get(Calendar.HOUR_OF_DAY));
        values.put(Alarm.MINUTES, calendar.get(Calendar.MINUTE));
        values.put(Alarm.ENABLED, 0);
        values.put(Alarm.VIBRATE, AlarmSettings.vibrate);
        values.put(Alarm.SNOOZE_INTERVAL, AlarmSettings.snoozeDuration);
        values.put(Alarm.FADE_IN_LENGTH, AlarmSettings.fadeInLength);
        values.put(Alarm.VOLUME, AlarmSettings.volumeVal);
        Uri uri = context.getContentResolver().insert(contentUri(context), values);
        // Relies on the insert returning the new row's URI, whose last segment is the id.
        return (int) ContentUris.parseId(uri);
    }

    /**
     * Saves the time, label and on/off of one alarm and schedules the next alert.
     */
    static void setAlarm(Context context, int id, int hour, int minutes, boolean enabled, String label) {
        ContentValues values = new ContentValues();
        values.put(Alarm.HOUR, hour);
        values.put(Alarm.MINUTES, minutes);
        // The == 1 check in Alarm relies on true being stored as 1.
        values.put(Alarm.ENABLED, enabled);
        // TIME is stored even for a disabled alarm; setNextAlert only brings enabled ones up to
        // date.
        values.put(Alarm.TIME, calculateAlarm(hour, minutes));
        values.put(Alarm.LABEL, label);
        context.getContentResolver().update(ContentUris.withAppendedId(contentUri(context), id), values, null, null);
        // Scheduling again after every save keeps the AlarmManager alert on the earliest enabled
        // alarm.
        setNextAlert(context);
    }

    static void enableAlarm(Context context, int id, boolean enabled) {
        ContentValues values = new ContentValues();
        values.put(Alarm.ENABLED, enabled);
        context.getContentResolver().update(ContentUris.withAppendedId(contentUri(context), id), values, null, null);
        // A snooze of an alarm switched off would still ring.
        if (!enabled && getSnoozedAlarmId(context) == id) {
            cancelSnooze(context);
        }
        setNextAlert(context);
    }

    static void deleteAlarm(Context context, int id) {
        // Deletes the row only; no alert is changed here.
        context.getContentResolver().delete(ContentUris.withAppendedId(contentUri(context), id), null, null);
    }

    /**
     * The next time the clock shows hour:minutes, today or tomorrow.
     */
    static long calculateAlarm(int hour, int minutes) {
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Equal counts as past. At 07:30:15, hour 7 and minute 30 give 07:30:00 today, which is
        // not after now, so the alarm moves to tomorrow; 8:00 stays today.
        if (calendar.getTimeInMillis() <= now) {
            // Adding to DAY_OF_YEAR carries over month and year ends.
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        return calendar.getTimeInMillis();
    }

    /**
     * Moves every enabled alarm's time to its next occurrence and returns the earliest, or null.
     */
    private static Alarm calculateNextAlert(Context context) {
        ContentResolver resolver = context.getContentResolver();
        // Only enabled rows are queried; the argument "1" is matched against the stored flag.
        Cursor cursor = resolver.query(contentUri(context), Alarm.COLUMNS, Alarm.ENABLED + "=?",
                new String[]{"1"}, null);
        Alarm next = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Alarm alarm = new Alarm(cursor);
                long time = calculateAlarm(alarm.hour, alarm.minutes);
                // Only stale rows are written back; for example, a time that passed yesterday
                // moves to its next occurrence.
                if (time != alarm.time) {
                    alarm.time = time;
                    ContentValues values = new ContentValues(1);
                    values.put(Alarm.TIME, time);
                    resolver.update(ContentUris.withAppendedId(contentUri(context), alarm.id), values, null, null);
                }
                // Only a strictly earlier time replaces next, so on a tie the first row seen wins.
                if (next == null || alarm.time < next.time) {
                    next = alarm;
                }
            }
            cursor.close();
        }
        return next;
    }

    /**
     * Schedules the earliest enabled alarm, or cancels the alert when none is on, and re-arms a
     * pending snooze.
     */
    static void setNextAlert(Context context) {
        Alarm next = calculateNextAlert(context);
        if (next != null) {
            // enableAlert writes next.time into the alarm again, unchanged, so the marshalled
            // bytes carry it.
            enableAlert(context, next, ALARM_ALERT_ACTION, next.time);
        } else {
            // The intent here has no extras. PendingIntent matching ignores extras, so it still
            // finds the registered alert with the same action.
            disableAlert(context, ALARM_ALERT_ACTION);
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // -1 means no pending snooze, the same default getSnoozedAlarmId uses.
        int snoozeId = prefs.getInt(PREF_SNOOZE_ID, -1);
        if (snoozeId != -1) {
            Alarm snoozed = getAlarmById(context, snoozeId);
            long snoozeTime = prefs.getLong(PREF_SNOOZE_TIME, 0);
            // A deleted alarm or a snooze time already past drops the snooze. A missing time reads
            // as 0 and so also counts as past.
            if (snoozed == null || snoozeTime < System.currentTimeMillis()) {
                cancelSnooze(context);
            } else {
                // Registering again under the snooze action replaces the earlier snooze alert
                // instead of adding a second one.
                enableAlert(context, snoozed, SNOOZE_ALARM_ALERT_ACTION, snoozeTime);
            }
        }
    }

    static Alarm getAlarmById(Context context, int id) {
        if (id < 0) {
            return null;
        }
        return queryAlarm(context.getContentResolver(), ContentUris.withAppendedId(contentUri(context), id));
    }

    private static PendingIntent alertIntent(Context context, String action, byte[] raw) {
        Intent intent = new Intent(action);
        intent.setClass(context, AlarmReceiver.class);
        if (raw != null) {
            intent.putExtra(ALARM_RAW_DATA, raw);
        }
        // Request code 0 is used for every alert, so two alerts share a PendingIntent only when
        // their actions match, and FLAG_UPDATE_CURRENT swaps in the new extras. FLAG_IMMUTABLE
        // forbids filling in the intent later.
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static void enableAlert(Context context, Alarm alarm, String action, long atTimeInMillis) {
        // The parcel carries the time this alert rings at.
        alarm.time = atTimeInMillis;
        PendingIntent sender = alertIntent(context, action, marshall(alarm));
        // The info's intent opens the alarm list; the system uses it to show details of the
        // upcoming alarm.
        PendingIntent show = PendingIntent.getActivity(context, 0, new Intent(context, AlarmClock.class),
                PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // setAlarmClock first removes any alarm registered with an equal PendingIntent, so each
        // action has at most one pending alert.
        am.setAlarmClock(new AlarmManager.AlarmClockInfo(atTimeInMillis, show), sender);
    }

    private static void disableAlert(Context context, String action) {
        PendingIntent sender = alertIntent(context, action, null);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
        // Also cancels the PendingIntent itself, so the next alertIntent call builds a new one.
        sender.cancel();
    }

    /**
     * Snoozes the alarm for its snoozeInterval minutes.
     */
    static void snooze(Context context, Alarm alarm) {
        // For example, a 10-minute interval at 07:00:00 gives 07:10:00. MINUTE_IN_MILLIS is a
        // long, so the product cannot overflow int.
        long snoozeTime = System.currentTimeMillis() + alarm.snoozeInterval * DateUtils.MINUTE_IN_MILLIS;
        // commit writes synchronously, so the stored snooze is in place before the alert is
        // registered.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putInt(PREF_SNOOZE_ID, alarm.id)
                .putLong(PREF_SNOOZE_TIME, snoozeTime)
                .commit();
        // Replaces any earlier snooze alert, so only the latest snooze stays pending.
        enableAlert(context, alarm, SNOOZE_ALARM_ALERT_ACTION, snoozeTime);
    }

    static void cancelSnooze(Context context) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .remove(PREF_SNOOZE_ID)
                .remove(PREF_SNOOZE_TIME)
                .commit();
        // Clears the stored snooze first, so getSnoozedAlarmId returns -1 from then on.
        disableAlert(context, SNOOZE_ALARM_ALERT_ACTION);
    }

    /**
     * The id of the snoozed alarm, or -1.
     */
    static int getSnoozedAlarmId(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getInt(PREF_SNOOZE_ID, -1);
    }

    /**
     * The earliest of the next enabled alarm and the pending snooze; Long.MAX_VALUE when neither.
     */
    public static long getNextAlarmTime(Context context) {
        // Only reads: unlike calculateNextAlert, it writes no stored times back.
        long next = Long.MAX_VALUE;
        Cursor cursor = context.getContentResolver().query(contentUri(context), Alarm.COLUMNS,
                Alarm.ENABLED + "=?", new String[]{"1"}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Alarm alarm = new Alarm(cursor);
                // Computes each time afresh from hour and minutes instead of using the stored
                // time.
                next = Math.min(next, calculateAlarm(alarm.hour, alarm.minutes));
            }
            cursor.close();
        }
        // The snooze time is taken as stored, even if already past; only setNextAlert drops a
        // stale snooze.
        if (hasPendingSnooze(context)) {
            // The Long.MAX_VALUE default leaves next unchanged when no time is stored.
            next = Math.min(next, context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                    .getLong(PREF_SNOOZE_TIME, Long.MAX_VALUE));
        }
        return next;
    }

    /**
     * True when an alarm is on.
     */
    public static boolean hasScheduledAlarm(Context context) {
        Cursor cursor = context.getContentResolver().query(contentUri(context), Alarm.COLUMNS,
                Alarm.ENABLED + "=?", new String[]{"1"}, null);
        if (cursor == null) {
            return false;
        }
        // Counts enabled rows only; the snooze does not count.
        boolean scheduled = cursor.getCount() > 0;
        cursor.close();
        return scheduled;
    }

    /**
     * True while a snooze waits to ring.
     */
    public static boolean hasPendingSnooze(Context context) {
        return getSnoozedAlarmId(context) != -1;
    }

    static byte[] marshall(Alarm alarm) {
        // The bytes follow Alarm's parcel field order, so only unmarshall can read them back.
        Parcel parcel = Parcel.obtain();
        alarm.writeToParcel(parcel, 0);
        byte[] raw = parcel.marshall();
        // The Parcel goes back to the pool once its bytes have been taken.
        parcel.recycle();
        return raw;
    }

    static Alarm unmarshall(byte[] raw) {
        Parcel parcel = Parcel.obtain();
        // raw must not be null, and its whole length is read.
        parcel.unmarshall(raw, 0, raw.length);
        // unmarshall leaves the position at the end, so it is reset to 0 before reading.
        parcel.setDataPosition(0);
        Alarm alarm = Alarm.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return alarm;
    }
}
