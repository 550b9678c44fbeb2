package net.vallara.autopilot.facade.impl;

import net.vallara.autopilot.core.def.AutopilotLoader;

/**
 * 实现api接口
 */
final public class DirectTopicAccess extends ApAccessBase {

    /**
     * Fixed at construction, unlike ResourceFetcherImpl, which looks the topic up on every call.
     */
    private final AutopilotLoader topic;

    public DirectTopicAccess(AutopilotLoader topic) {
        this.topic = topic;
    }

    @Override
    protected AutopilotLoader resolveTopicSource() {
        return topic;
    }
}
