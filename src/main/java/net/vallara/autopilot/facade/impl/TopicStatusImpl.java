package net.vallara.autopilot.facade.impl;

import net.vallara.autopilot.core.def.StateFlags;
import app.autopilot.ConfigStatus;

/**
 * ModuleStatus的实现类
 */
public class TopicStatusImpl implements ConfigStatus {

    private final boolean enabled;
    private final boolean ready;

    /**
     * Both flags are copied here, so later changes to the source are not reflected.
     */
    public TopicStatusImpl(StateFlags flags) {
        enabled = flags.isEnabled();
        ready = flags.isReady();
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isReady() {
        return ready;
    }
}
