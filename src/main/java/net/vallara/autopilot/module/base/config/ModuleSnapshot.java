package net.vallara.autopilot.module.base.config;

import app.autopilot.base.data.Placement;
import app.autopilot.base.data.Record;
import app.autopilot.base.data.TextEntry;
import net.vallara.autopilot.base.data.topic.x.TopicData;

import java.util.Map;

/**
 * Topic id, case id, configs and default flag of a {@link Placement}, with an
 * optional label taken from a {@link TextEntry}.
 */
public final class ModuleSnapshot {

    private final String topicId;
    private final String caseId;
    private final boolean isDefault;
    private final Map<String, TopicData<?>> configs;
    private String label;

    /**
     * Takes the topic id from getId. The configs map is kept as returned, not
     * copied.
     */
    public ModuleSnapshot(Placement placement, Record record) {
        this.topicId = placement.getId();
        this.caseId = placement.getCaseId();
        this.isDefault = placement.isDefault();
        this.configs = placement.getConfigs();
        record.getTopicType();
    }

    /**
     * Without an entry the label stays null.
     */
    public ModuleSnapshot(Placement placement, Record record, TextEntry entry) {
        this(placement, record);
        if (entry != null) {
            label = entry.getCaseId();
        }
    }

    public String getCaseId() {
        return caseId;
    }

    /**
     * Null when the snapshot was built without a TextEntry.
     */
    public String getLabel() {
        return label;
    }

    public String getTopicId() {
        return topicId;
    }

    public Map<String, TopicData<?>> getConfigs() {
        return configs;
    }

    public boolean isDefault() {
        return isDefault;
    }
}
