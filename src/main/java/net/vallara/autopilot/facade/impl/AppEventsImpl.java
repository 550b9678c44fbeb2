package net.vallara.autopilot.facade.impl;

import net.vallara.autopilot.core.def.event.builder.ActionBuilderBase;
import app.autopilot.ResourceProvider;
import net.vallara.autopilot.facade.ConfigStore;

/**
 * 实现App事件设置的接口
 */
final public class AppEventsImpl implements ConfigStore, ResourceProvider {

    private final ActionBuilderBase eventSource;

    public AppEventsImpl(ActionBuilderBase source) {
        eventSource = source;
    }

    /**
     * Returns a new editor on each call, so staged values are never shared between editors.
     */
    @Override
    public Editor edit() {
        return new AppEventBuilder(eventSource);
    }

    @Override
    public ResourceBuilder getBuilder() {
        return new AppEventBuilder(eventSource);
    }
}
