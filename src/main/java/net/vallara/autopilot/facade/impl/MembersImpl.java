package net.vallara.autopilot.facade.impl;

import android.os.Parcel;
import android.os.Parcelable;

import app.autopilot.ConfigReader;
import app.autopilot.ResourceInfo;
import app.util.Logger;
import net.vallara.autopilot.base.data.topic.x.Member;
import net.vallara.autopilot.base.data.topic.x.MembersValue;
import net.vallara.autopilot.base.data.topic.x.ResourceValue;
import net.vallara.autopilot.facade.ApMembers;
import net.vallara.autopilot.facade.ApResource;

/**
 * ApMembers的实现类
 */
public class MembersImpl implements ApMembers, ConfigReader, Parcelable {

    private final String topicId;
    private final String variationName;
    private final MembersValue values;

    /**
     * Copies the three fields out of the core members object, so members must not be null.
     */
    MembersImpl(net.vallara.autopilot.core.def.ApMembers members) {
        topicId = members.getTopicId();
        variationName = members.getVariationName();
        values = members.getValues();
    }

    /**
     * Members of a struct the topic does not hold: every read gives the caller's default.
     */
    MembersImpl(String topicId, String variationName) {
        this.topicId = topicId;
        this.variationName = variationName;
        values = null;
    }

    private void logValueError(String memberName, String error) {
        Logger.wtf("valueWithMemberName error occur, topicID: '%s', variationName = '%s', memberName = '%s', msg = '%s'.", topicId, variationName, memberName, error);
    }

    private void logMemberNotFound(String memberName) {
        Logger.wtf("getMember error: member '%s' is not found in topic '%s', variation '%s'", memberName, topicId, variationName);
    }

    /**
     * Returns null when there are no values, when the member is absent, or when reading its value
     * throws, a value that is not a classOfT included. Only the last case is logged here.
     */
    private <T> T findMemberValue(String memberName, Class<T> classOfT) {
        if (values == null) {
            return null;
        }

        Member member = values.getMember(memberName);
        if (member == null) {
            return null;
        }
        try {
            return classOfT.cast(member.getValue());
        } catch (Exception e) {
            logValueError(memberName, e.toString());
            return null;
        }
    }

    @Override
    public <T> T getMember(String memberName, Class<T> classOfT) {
        T ret = null;

        // ApResource is a facade type, so the stored ResourceValue is read and rebuilt as an
        // ApResourceImpl from its value, alias and type.
        if (ApResource.class.equals(classOfT)) {
            ResourceValue resourceValue = findMemberValue(memberName, ResourceValue.class);
            if (resourceValue != null) {
                ret = (T) new ApResourceImpl(resourceValue.getValue(), resourceValue.getAlias(), resourceValue.getType());
            }
        } else {
            ret = findMemberValue(memberName, classOfT);
        }

        // Any null result is logged as not found, whether the member is missing or its value is
        // null.
        if (ret == null) {
            logMemberNotFound(memberName);
        }
        return ret;
    }

    @Override
    public boolean getBoolean(String keyPath, boolean defaultValue) {
        Boolean value = getMember(keyPath, Boolean.class);
        return value != null ? value : defaultValue;
    }

    @Override
    public String getString(String keyPath, String defaultValue) {
        String value = getMember(keyPath, String.class);
        return value != null ? value : defaultValue;
    }

    @Override
    public ResourceInfo getResource(String keyPath) {
        ApResource resource = getMember(keyPath, ApResource.class);
        return resource != null ? new ResourceInfo(resource) : null;
    }

    @Override
    public double getDouble(String keyPath, double defaultValue) {
        Double value = getMember(keyPath, Double.class);
        return value != null ? value : defaultValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the Parcel constructor: topicId, variationName, then values.
        dest.writeString(this.topicId);
        dest.writeString(this.variationName);
        dest.writeParcelable(this.values, flags);
    }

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
