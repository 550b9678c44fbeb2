/*
 * Holds two fixed flags for a topic variation, returned as isEnabled and isReady.
 */
package net.vallara.autopilot.core.topic.variation;

import net.vallara.autopilot.core.def.StateFlags;

public class TopicStatus implements StateFlags {
    private final boolean hasValue;
    private final boolean notDefault;

    public TopicStatus(boolean hasValue, boolean notDefault) {
        this.hasValue = hasValue;
        this.notDefault = notDefault;
    }

    @Override
    public boolean isEnabled() {
        return hasValue;
    }

    @Override
    public boolean isReady() {
        return notDefault;
    }
}
