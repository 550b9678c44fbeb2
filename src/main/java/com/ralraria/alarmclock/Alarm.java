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

    static final String[] COLUMNS = {ID, HOUR, MINUTES, ENABLED, TIME, VIBRATE, LABEL,
            SNOOZE_INTERVAL, FADE_IN_LENGTH, VOLUME};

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

    Alarm(Cursor c) {
        id = c.getInt(c.getColumnIndexOrThrow(ID));
        hour = c.getInt(c.getColumnIndexOrThrow(HOUR));
        minutes = c.getInt(c.getColumnIndexOrThrow(MINUTES));
        enabled = c.getInt(c.getColumnIndexOrThrow(ENABLED)) == 1;
        time = c.getLong(c.getColumnIndexOrThrow(TIME));
        vibrate = c.getInt(c.getColumnIndexOrThrow(VIBRATE)) == 1;
        label = c.getString(c.getColumnIndexOrThrow(LABEL));
        snoozeInterval = c.getInt(c.getColumnIndexOrThrow(SNOOZE_INTERVAL));
        fadeInLength = c.getInt(c.getColumnIndexOrThrow(FADE_IN_LENGTH));
        volume = c.getInt(c.getColumnIndexOrThrow(VOLUME));
    }

    private Alarm(Parcel p) {
        id = p.readInt();
        hour = p.readInt();
        minutes = p.readInt();
        enabled = p.readInt() == 1;
        time = p.readLong();
        vibrate = p.readInt() == 1;
        label = p.readString();
        snoozeInterval = p.readInt();
        fadeInLength = p.readInt();
        volume = p.readInt();
    }

    public static final Parcelable.Creator<Alarm> CREATOR = new Parcelable.Creator<Alarm>() {
        public Alarm createFromParcel(Parcel p) {
            return new Alarm(p);
        }

        public Alarm[] newArray(int size) {
            return new Alarm[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeInt(id);
        p.writeInt(hour);
        p.writeInt(minutes);
        p.writeInt(enabled ? 1 : 0);
        p.writeLong(time);
        p.writeInt(vibrate ? 1 : 0);
        p.writeString(label);
        p.writeInt(snoozeInterval);
        p.writeInt(fadeInLength);
        p.writeInt(volume);
    }

    public String getLabelOrDefault(Context context) {
        if (label == null || label.length() == 0) {
            return context.getString(R.string.default_label);
        }
        return label;
    }
}
