/*
 * Wraps a plain members lookup so callers get an ApMembers that also carries the topic ID and the
 * key used as variation name.
 */
package net.vallara.autopilot.core.service.isolated.topicConfig.xProcessor;

import net.vallara.autopilot.base.data.topic.x.MembersValue;
import net.vallara.autopilot.core.def.ApMembers;
import net.vallara.autopilot.module.base.config.ModuleSnapshot;

/**
 * Processor for MembersImpl
 */

public final class MembersProcessor extends BaseProcessor<ApMembers> {
    /**
     * Delegate that does the actual lookup and value pick; this class only wraps its result.
     */
    private final BaseProcessor<MembersValue> baseProcessor;

    public MembersProcessor() {
        baseProcessor = new BaseProcessor<>();
    }

    @Override
    public ApMembers get(ModuleSnapshot moduleSnapshot, String key) {
        MembersValue membersValue = baseProcessor.get(moduleSnapshot, key);
        // A missing key or failed pick gives null, which is passed on rather than wrapped.
        if (membersValue == null) {
            return null;
        }
        return new MembersImpl(moduleSnapshot.getTopicId(), key, membersValue);
    }
}
