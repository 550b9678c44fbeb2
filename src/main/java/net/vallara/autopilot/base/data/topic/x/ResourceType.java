/*
 * Names a kind of resource with a short string and sends it through a Parcel as that string alone.
 * Two instances are equal when their names match, so a fresh ResourceType("a") equals LOCAL.
 * Reading hands back the shared constants from fromName, not new instances.
 */
package net.vallara.autopilot.base.data.topic.x;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.util.Logger;

@SuppressWarnings("WeakerAccess")
public class ResourceType implements Parcelable {
    public final static ResourceType LOCAL = new ResourceType("a");
    public final static ResourceType REMOTE = new ResourceType("b");
    public final static ResourceType ERROR = new ResourceType("error");
    private final String name;

    public ResourceType(final String name) {
        this.name = name;
    }

    public static ResourceType fromName(final String name) {
        // A null name throws NullPointerException from the string switch before any case is tried.
        switch (name) {
            case "a": return LOCAL;
            case "b": return REMOTE;
            // Any other name, including "error", comes back as the shared ERROR.
            default:
                Logger.wtf("err: unsupported resource type '%s'.", name);
                return ERROR;
        }
    }

    @Override
    public boolean equals(final Object object) {
        if (object == null) {
            return false;
        }
        if (!(object instanceof ResourceType)) {
            return false;
        }
        // TextUtils.equals also counts two null names as equal.
        return TextUtils.equals(name, ((ResourceType) object).name);
    }

    @Override
    public int hashCode() {
        // The hash comes from the name alone, which keeps equal instances hashing the same, since
        // equals compares only names.
        return name.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(name);
    }

    public static final Parcelable.Creator<ResourceType> CREATOR = new Parcelable.Creator<ResourceType>() {
        @Override
        public ResourceType createFromParcel(final Parcel source) {
            // Reading goes through fromName, so a type with a custom name comes back as ERROR.
            return ResourceType.fromName(source.readString());
        }

        @Override
        public ResourceType[] newArray(final int size) {
            return new ResourceType[size];
        }
    };

}
