/*
 * Carries a resource's value string, an alias and its ResourceType through a Parcel. writeToParcel
 * puts the value, the alias and then the type, and the Parcel constructor reads them back in
 * exactly that order. Swapping any two steps would mix up the strings or misread the type.
 */
package net.vallara.autopilot.base.data.topic.x;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("WeakerAccess")
public final class ResourceValue implements Parcelable {
    private final String value;
    private final String alias;
    private final ResourceType type;

    public ResourceValue(final String value, final String alias, final ResourceType type) {
        this.value = value;
        this.alias = alias;
        this.type = type;
    }

    public ResourceType getType() {
        return type;
    }

    public String getAlias() {
        return alias;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(value);
        dest.writeString(alias);
        // The type is written as a nested Parcelable, so on reading it is rebuilt through
        // ResourceType's creator and not copied field by field.
        dest.writeParcelable(type, flags);
    }

    public static final Parcelable.Creator<ResourceValue> CREATOR = new Parcelable.Creator<ResourceValue>() {
        @Override
        public ResourceValue createFromParcel(final Parcel source) {
            return new ResourceValue(source);
        }

        @Override
        public ResourceValue[] newArray(final int size) {
            return new ResourceValue[size];
        }
    };

    protected ResourceValue(final Parcel in) {
        value = in.readString();
        alias = in.readString();
        type = in.readParcelable(ResourceType.class.getClassLoader());
    }

}
