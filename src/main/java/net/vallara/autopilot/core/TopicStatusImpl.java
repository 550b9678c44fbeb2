/*
 * Records two yes/no facts about a topic, whether a variation was obtained and whether config is
 * remote, stored as the ints 1 or 0 so they can be written to and read from a Parcel as plain
 * ints.
 */
package net.vallara.autopilot.core;

import android.os.Parcel;
import android.os.Parcelable;

import app.autopilot.api.TopicStatus;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class implements {@link app.autopilot.api.TopicStatus}
 */

public class TopicStatusImpl implements Parcelable, TopicStatus {

    /**
     * Shared default status: no variation obtained, remote config set.
     */
    public static final TopicStatusImpl DEFAULT_STATUS = new TopicStatusImpl(false, true);
    private final int gotVariation;

    private final int remoteConfig;


    @Override
    public boolean hasGotVariation() {
        // Only exactly 1 counts as true, so any other int read back from a parcel reads as false.
        return gotVariation == 1;
    }

    @Override
    public String toString() {
        // LinkedHashMap keeps insertion order, so the text always lists hasGotVariation first,
        // e.g. {hasGotVariation=1, isRemoteConfig=0}.
        Map<String, Integer> map = new LinkedHashMap<>();
        map.put("hasGotVariation", gotVariation);
        map.put("isRemoteConfig", remoteConfig);
        return map.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(gotVariation);
        dest.writeInt(remoteConfig);
    }

    public TopicStatusImpl(boolean hasGotVariation, boolean isRemoteConfig) {
        this.gotVariation = hasGotVariation ? 1 : 0;
        this.remoteConfig = isRemoteConfig ? 1 : 0;
    }

    /**
     * Reads the two ints in the same order writeToParcel writes them; swapping either side would
     * mix up the flags.
     */
    private TopicStatusImpl(Parcel in) {
        gotVariation = in.readInt();
        remoteConfig = in.readInt();
    }

    public static final Parcelable.Creator<TopicStatusImpl> CREATOR = new Creator<TopicStatusImpl>() {
        @Override
        public TopicStatusImpl createFromParcel(Parcel source) {
            return new TopicStatusImpl(source);
        }

        @Override
        public TopicStatusImpl[] newArray(int size) {
            return new TopicStatusImpl[size];
        }
    };
}
