package net.vallara.autopilot.facade.impl;

import app.autopilot.base.data.ProviderType;
import app.engine.model.StringKey;
import app.util.TaskScheduler;
import net.vallara.autopilot.core.def.AutopilotLoader;
import net.vallara.autopilot.core.def.AutopilotRegistry;
import net.vallara.autopilot.core.def.config.builder.ConfigBuilder;
import net.vallara.autopilot.core.def.config.builder.ConfigBuilderBase;
import net.vallara.autopilot.core.def.event.action.ActionHandler;
import net.vallara.autopilot.facade.StrategyHandle;

import java.util.Set;

/**
 * 实现module行为设置
 */
public class TopicBuilderImpl implements StrategyHandle.StrategyEditor {

    /**
     * Staged editor values. Null means unset, and commit skips it.
     */
    static class BuilderState {
        StringKey policy;
        String topicId;
        String variationName;
        String memberName;
        String label;
        String selectionName;
        Set<String> selectionKeys;
    }

    private final ConfigBuilder builder;
    private final AutopilotRegistry topicStore;
    private final BuilderState state;

    TopicBuilderImpl(ConfigBuilderBase source,
                     AutopilotRegistry manager) {
        builder = source.getBuilder();
        topicStore = manager;

        state = new BuilderState();
    }

    @Override
    public void commit() {
        // State is read on the disk thread when the task runs, not when commit is called.
        TaskScheduler.runOnDisk(new Runnable() {
            @Override
            public void run() {
                StringKey policy = state.policy;
                if (policy != null) {
                    builder.withSource(policy);
                }

                String topicId = state.topicId;
                if (topicId != null) {
                    builder.withName(topicId);
                }

                String variationName = state.variationName;
                if (variationName != null) {
                    builder.withPrefix(variationName);
                }

                String label = state.label;
                if (label != null) {
                    builder.withTag(label);
                }

                String memberName = state.memberName;
                if (memberName != null) {
                    builder.withSuffix(memberName);
                }

                String tagTreeName = state.selectionName;
                Set<String> tagTreePaths = state.selectionKeys;
                // Tags are applied only when both the root name and the key set are given.
                if (tagTreeName != null && tagTreePaths != null) {
                    builder.withTags(tagTreeName, tagTreePaths);
                }

                // CONFIG_CHANGED goes to every registered topic only when the builder is not
                // empty after the values above are applied.
                if (!builder.isEmpty()) {
                    for (AutopilotLoader topic : topicStore.getAll()) {
                        ActionHandler actionHandler = topic.getService(ActionHandler.class);
                        if (actionHandler != null) {
                            actionHandler.handle(ProviderType.CONFIG_CHANGED);
                        }
                    }
                }
            }
        });
    }

    @Override
    public StrategyHandle.StrategyEditor setName(String topicName) {
        state.topicId = topicName;
        return this;
    }

    @Override
    public StrategyHandle.StrategyEditor setLabel(String tagName) {
        state.label = tagName;
        return this;
    }

    @Override
    public StrategyHandle.StrategyEditor setGroup(String groupName) {
        // The group name is stored as variationName, which commit passes to withPrefix.
        state.variationName = groupName;
        return this;
    }

    /**
     * setTag fills memberName, which commit passes to withSuffix. setLabel is the one that feeds
     * withTag.
     */
    @Override
    public StrategyHandle.StrategyEditor setTag(String tagName) {
        state.memberName = tagName;
        return this;
    }

    @Override
    public StrategyHandle.StrategyEditor setEnabled(boolean enabled) {
        // A later call overwrites this value. If setEnabled is never called, no source is passed
        // to the builder.
        state.policy = (enabled ? StringKey.ENABLED : StringKey.DISABLED);
        return this;
    }

    @Override
    public StrategyHandle.StrategyEditor setTags(String rootName, Set<String> path) {
        state.selectionName = rootName;
        state.selectionKeys = path;
        return this;
    }
}
