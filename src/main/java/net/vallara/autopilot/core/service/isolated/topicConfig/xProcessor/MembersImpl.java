/*
 * Carries the members value found for one variation of a topic, together with the topic ID and
 * variation name, and can be written to and rebuilt from an Android Parcel.
 */
package net.vallara.autopilot.core.service.isolated.topicConfig.xProcessor;

import android.os.Parcel;
import android.os.Parcelable;

import net.vallara.autopilot.base.data.topic.x.MembersValue;
import net.vallara.autopilot.core.def.ApMembers;

/**
 * entity of {@link ApMembers}
 */
public final class MembersImpl implements ApMembers {
    private final String topicId;
    private final String variationName;
    private final MembersValue values;


    /**
     * Package-private, so only code in this package, such as MembersProcessor, builds it from a
     * snapshot lookup.
     */
    MembersImpl(String topicId, String variationName, MembersValue values) {
        this.topicId = topicId;
        this.variationName = variationName;
        this.values = values;
    }


    @Override
    public String getVariationName() {
        return variationName;
    }

    @Override
    public String getTopicId() {
        return topicId;
    }

    @Override
    public MembersValue getValues() {
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.topicId);
        dest.writeString(this.variationName);
        // The values object is written as a nested Parcelable, which the Parcel constructor reads
        // back with MembersValue's class loader.
        dest.writeParcelable(this.values, flags);
    }

    /**
     * Reads topic ID, variation name and values in the same order writeToParcel writes them; a
     * change to one order must be made to both.
     */
    protected MembersImpl(Parcel in) {
        this.topicId = in.readString();
        this.variationName = in.readString();
        this.values = in.readParcelable(MembersValue.class.getClassLoader());
    }

    public static final Parcelable.Creator<MembersImpl> CREATOR = new Parcelable.Creator<MembersImpl>() {
        @Override
        public MembersImpl createFromParcel(Parcel source) {
            return new MembersImpl(source);
        }

        @Override
        public MembersImpl[] newArray(int size) {
            return new MembersImpl[size];
        }
    };
}
