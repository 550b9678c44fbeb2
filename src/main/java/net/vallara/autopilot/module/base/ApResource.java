/*
 * An immutable resource value with its key and whether it is LOCAL or REMOTE, passed between
 * components as a Parcelable. writeToParcel and the Parcel constructor must keep the same field
 * order: value, key, then the location by enum name.
 */
package net.vallara.autopilot.module.base;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A resource value read from a topic: the value, its key (the checksum the config gives it) and
 * whether it is bundled with the app or fetched.
 */
public final class ApResource implements Parcelable {

    public enum Location {
        LOCAL,
        REMOTE
    }

    private final String value;
    private final String key;
    private final Location type;

    public ApResource(String value, String key, Location type) {
        this.value = value;
        this.key = key;
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public Location getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
        dest.writeString(key);
        // Written by name, with null kept as null, so a missing location survives the round trip.
        dest.writeString(type != null ? type.name() : null);
    }

    protected ApResource(Parcel in) {
        value = in.readString();
        key = in.readString();
        String typeName = in.readString();
        // valueOf throws IllegalArgumentException for a name that is not a Location constant.
        type = typeName != null ? Location.valueOf(typeName) : null;
    }

    public static final Parcelable.Creator<ApResource> CREATOR = new Parcelable.Creator<ApResource>() {
        @Override
        public ApResource createFromParcel(Parcel source) {
            return new ApResource(source);
        }

        @Override
        public ApResource[] newArray(int size) {
            // Array for the Parcelable framework; its elements are all null.
            return new ApResource[size];
        }
    };
}
