package net.vallara.autopilot.facade.impl;

import net.vallara.autopilot.core.def.AutopilotRegistry;
import net.vallara.autopilot.core.def.config.builder.ConfigBuilderBase;
import net.vallara.autopilot.facade.StrategyHandle;

/**
 * 实现module行为设置
 */
final public class TopicBuilderProvider implements StrategyHandle {

    private final ConfigBuilderBase source;
    private final AutopilotRegistry topicStore;

    public TopicBuilderProvider(ConfigBuilderBase source,
                                AutopilotRegistry manager) {
        this.source = source;
        topicStore = manager;
    }

    /**
     * Each edit returns a fresh editor with empty state. Editors share only the source and the
     * registry.
     */
    @Override
    public StrategyEditor edit() {
        return new TopicBuilderImpl(source, topicStore);
    }
}
