package net.vallara.autopilot.core.def;

import android.os.Parcelable;

import net.vallara.autopilot.base.data.topic.x.MembersValue;

/**
 * Members value of a variation within a topic.
 */

public interface ApMembers extends Parcelable {
    /**
     * get variation name
     * @return variation name
     */
    String getVariationName();

    /**
     * get topic ID
     * @return topic ID
     */
    String getTopicId();

    /**
     * get entity of this X of {@link MembersValue}
     * @return entity of this X
     */
    MembersValue getValues();
}
