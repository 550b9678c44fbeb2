/*
 * Holds one named config entry as a string value plus its Java class, and moves it through an
 * Android Parcel by writing the name, the value and the class name, then loading the class again
 * from that name on the receiving side.
 */
package net.vallara.autopilot.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A config item made of a name, a value and a type.
 */
public class AutopilotConfig implements Parcelable {
    private final String name;
    private final String value;
    private final Class<?> type;

    public AutopilotConfig(String name, String value, Class<?> type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }

    public Class getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }


    public static final Parcelable.Creator<AutopilotConfig> CREATOR = new Creator<AutopilotConfig>() {
        @Override
        public AutopilotConfig createFromParcel(Parcel source) {
            return new AutopilotConfig(source);
        }

        @Override
        public AutopilotConfig[] newArray(int size) {
            return new AutopilotConfig[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
        // Only the class name is written, so type must be non-null here or this throws
        // NullPointerException.
        dest.writeString(type.getName());
    }

    protected AutopilotConfig(Parcel source) {
        name = source.readString();
        value = source.readString();
        String className = source.readString();
        Class clazz;
        try {
            clazz = AutopilotConfig.class.getClassLoader().loadClass(className);
        } catch (ClassNotFoundException e) {
            // If the name cannot be loaded by this class's loader, the type becomes Object.class
            // instead of failing, so a round trip may not keep the original type.
            clazz = Object.class;
        }
        type = clazz;

    }

    @Override
    public int describeContents() {
        return 0;
    }
}
