/*
 * Represents an alarm row in memory and carries it between components. The Cursor constructor
 * reads the columns by name, while writeToParcel and the Parcel constructor write and read the
 * same fields in the same order; those two must stay in step. Booleans are stored as 1 or 0 both
 * in the table and in the parcel. AlarmDao builds the provider URIs and cursors that feed these
 * constructors.
 */
package com.ralraria.alarmclock;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One alarm, as a row of the alarm provider and as the parcel handed to the receiver, the service
 * and the ringing screen.
 */
public final class Alarm implements Parcelable {

    /**
     * The provider's URIs. The free package serves its alarms under its own authority.
     */
    public static class AlarmUris {
        /**
         * Two provider authorities, one per package; AlarmDao.contentUri picks between them by
         * package name.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://com.ralraria.alarmclock/alarm");
        public static final Uri FREE_CONTENT_URI = Uri.parse("content://com.ralraria.alarmclock.free/alarm");
    }

    // Column names of the alarm table
    static final String ID = "_id";
    static final String HOUR = "hour";
    static final String MINUTES = "minutes";
    static final String ENABLED = "enabled";
    static final String TIME = "alarmtime";
    static final String VIBRATE = "vibrate";
    static final String LABEL = "label";
    static final String SNOOZE_INTERVAL = "snoozeInterval";
    static final String FADE_IN_LENGTH = "fadeInLength";
    static final String VOLUME = "volume";

    /**
     * The projection used by every query in AlarmDao. The Cursor constructor throws if any of
     * these columns is left out.
     */
    static final String[] COLUMNS = {ID, HOUR, MINUTES, ENABLED, TIME, VIBRATE, LABEL,
            SNOOZE_INTERVAL, FADE_IN_LENGTH, VOLUME};

    /**
     * The provider row id; AlarmDao uses it to build per-alarm URIs and to match the pending
     * snooze.
     */
    public int id;
    public int hour;
    public int minutes;
    public boolean enabled;
    // The next alert, in millis
    public long time;
    public boolean vibrate;
    public String label;
    // Minutes; 0 means no snooze
    public int snoozeInterval;
    // Minutes of fade-in; 0 means full volume at once
    public int fadeInLength;
    // Percent, 0 to 100
    public int volume;

    /**
     * The cursor must already be positioned on a row; only that row is read.
     */
    Alarm(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndexOrThrow(ID));
        hour = cursor.getInt(cursor.getColumnIndexOrThrow(HOUR));
        minutes = cursor.getInt(cursor.getColumnIndexOrThrow(MINUTES));
        // Any stored value other than 1 reads as false, here and for vibrate.
        enabled = cursor.getInt(cursor.getColumnIndexOrThrow(ENABLED)) == 1;
        time = cursor.getLong(cursor.getColumnIndexOrThrow(TIME));
        vibrate = cursor.getInt(cursor.getColumnIndexOrThrow(VIBRATE)) == 1;
        label = cursor.getString(cursor.getColumnIndexOrThrow(LABEL));
        snoozeInterval = cursor.getInt(cursor.getColumnIndexOrThrow(SNOOZE_INTERVAL));
        fadeInLength = cursor.getInt(cursor.getColumnIndexOrThrow(FADE_IN_LENGTH));
        volume = cursor.getInt(cursor.getColumnIndexOrThrow(VOLUME));
    }

    /**
     * Reads in exactly the order writeToParcel writes. A field added or moved must change in both
     * places, or bytes already held in a pending alert will be read into the wrong fields.
     */
    private Alarm(Parcel parcel) {
        id = parcel.readInt();
        hour = parcel.readInt();
        minutes = parcel.readInt();
        enabled = parcel.readInt() == 1;
        time = parcel.readLong();
        vibrate = parcel.readInt() == 1;
        label = parcel.readString();
        snoozeInterval = parcel.readInt();
        fadeInLength = parcel.readInt();
        volume = parcel.readInt();
    }

    /**
     * Required by Parcelable for getParcelableExtra; AlarmDao.unmarshall also calls
     * createFromParcel on it directly.
     */
    public static final Parcelable.Creator<Alarm> CREATOR = new Parcelable.Creator<Alarm>() {
        public Alarm createFromParcel(Parcel parcel) {
            return new Alarm(parcel);
        }

        public Alarm[] newArray(int size) {
            return new Alarm[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeInt(hour);
        parcel.writeInt(minutes);
        parcel.writeInt(enabled ? 1 : 0);
        parcel.writeLong(time);
        parcel.writeInt(vibrate ? 1 : 0);
        parcel.writeString(label);
        parcel.writeInt(snoozeInterval);
        parcel.writeInt(fadeInLength);
        parcel.writeInt(volume);
    }

    /**
     * A null or empty label falls back to the default_label string, so the list rows and the
     * ringing screen get text from this method in every case.
     */
    public String getLabelOrDefault(Context context) {
        if (label == null || label.length() == 0) {
            return context.getString(R.string.default_label);
        }
        return label;
    }
}
