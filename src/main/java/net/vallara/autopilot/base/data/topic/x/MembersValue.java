/*
 * Groups Member objects into a read-only map keyed by member key and moves them through a Parcel.
 * Only the members go into the Parcel. Reading rebuilds the map from each member's own getKey, so
 * the keys of the original map are not carried over.
 */
package net.vallara.autopilot.base.data.topic.x;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.CollectionUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public final class MembersValue implements Parcelable {
    private final Map<String, Member<?>> members;

    public MembersValue(final Map<String, Member<?>> members) {
        // Collections.unmodifiableMap returns a view, so later changes to the caller's map still
        // show through getMembers.
        this.members = Collections.unmodifiableMap(members);
    }

    public Member<?> getMember(final String key) {
        return members.get(key);
    }

    public Map<String, Member<?>> getMembers() {
        return members;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The array follows the map's values() iteration order, and no keys are written.
        dest.writeParcelableArray(members.values().toArray(new Member[0]), flags);
    }

    public static final Parcelable.Creator<MembersValue> CREATOR = new Parcelable.Creator<MembersValue>() {
        @Override
        public MembersValue createFromParcel(final Parcel source) {
            return new MembersValue(source);
        }

        @Override
        public MembersValue[] newArray(final int size) {
            return new MembersValue[size];
        }
    };

    protected MembersValue(final Parcel in) {
        // the array read back is a Parcelable[], so each element is cast on its own
        final Parcelable[] parcelables = in.readParcelableArray(Member.class.getClassLoader());
        final Map<String, Member<?>> membersByKey = new HashMap<>();
        for (final Parcelable p: parcelables) {
            final Member<?> m = (Member<?>) p;
            // When two members share a key, the later one in the array replaces the earlier.
            membersByKey.put(m.getKey(), m);
        }
        members = CollectionUtils.unmodifiableMap(membersByKey);
    }

}
