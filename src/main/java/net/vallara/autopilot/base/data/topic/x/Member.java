/*
 * Holds one key paired with a typed value and moves it through an Android Parcel. Writing puts the
 * key, then the value's class name, then a payload whose encoding depends on that class. The
 * Parcel constructor reads the same three parts in the same order and uses the class name to pick
 * the matching read. Only Boolean, String, Double and ResourceValue values have a payload format.
 */
package net.vallara.autopilot.base.data.topic.x;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.Logger;

public final class Member<T> implements Parcelable {
    private final String key;
    private final T value;

    public Member(final String key, final T value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public T getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The value must not be null, because its class name is taken with getClass right after
        // the key is written.
        dest.writeString(key);
        // the value's class name tells the reading side how to read the value
        dest.writeString(value.getClass().getName());
        // A Boolean goes out as one byte, 1 for true and 0 for false, and the reader turns any
        // nonzero byte back into true.
        if (value instanceof Boolean) {
            dest.writeByte((byte) (((Boolean) value) ? 1 : 0));
        } else if (value instanceof String) {
            dest.writeString((String) value);
        } else if (value instanceof Double) {
            dest.writeDouble((Double) value);
        } else if (value instanceof ResourceValue) {
            dest.writeParcelable((ResourceValue) value, flags);
        } else {
            Logger.wtf("Member T type is not supported type!");
        }
    }

    public static final Parcelable.Creator<Member> CREATOR = new Creator<Member>() {
        @Override
        public Member createFromParcel(final Parcel source) {
            return new Member<>(source);
        }

        @Override
        public Member[] newArray(final int size) {
            return new Member[size];
        }
    };

    @SuppressWarnings("unchecked")
    protected Member(final Parcel in) {
        key = in.readString();

        final String vClassName = in.readString();
        Class<?> vClass;
        try {
            // A class name this loader cannot find falls back to Object, which lands in the final
            // branch below.
            vClass = getClass().getClassLoader().loadClass(vClassName);
        } catch (final ClassNotFoundException e) {
            vClass = Object.class;
        }
        if (vClass.equals(Boolean.class)) {
            value = (T) Boolean.valueOf(in.readByte() != 0);
        } else if (vClass.equals(String.class)) {
            value = (T) in.readString();
        } else if (vClass.equals(Double.class)) {
            value = (T) Double.valueOf(in.readDouble());
        } else if (vClass.equals(ResourceValue.class)) {
            value = in.readParcelable(ResourceValue.class.getClassLoader());
        } else {
            // Here the value becomes an empty string whatever T is.
            value = (T) "";
            Logger.wtf("Member T type is not supported type!");
        }
    }

}
