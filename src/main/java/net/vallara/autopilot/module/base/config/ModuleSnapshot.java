package net.vallara.autopilot.module.base.config;

import app.autopilot.base.data.Placement;
import app.autopilot.base.data.Record;
import app.autopilot.base.data.TextEntry;
import net.vallara.autopilot.base.data.topic.x.TopicData;

import java.util.Map;

/**
 * Topic, tag, filters and persistence flag of a {@link Placement}, with an
 * optional label taken from a {@link TextEntry}.
 */
public final class ModuleSnapshot {

    private final String topic;
    private final String tag;
    private final boolean persistent;
    private final Map<String, TopicData<?>> filters;
    private String label;

    /**
     * Takes topic from getId and tag from getCaseId. The filters map is kept as returned, not
     * copied.
     */
    public ModuleSnapshot(Placement placement, Record record) {
        this.topic = placement.getId();
        this.tag = placement.getCaseId();
        this.persistent = placement.isDefault();
        this.filters = placement.getConfigs();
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

    public String getTag() {
        return tag;
    }

    /**
     * Null when the snapshot was built without a TextEntry.
     */
    public String getLabel() {
        return label;
    }

    public String getTopic() {
        return topic;
    }

    public Map<String, TopicData<?>> getFilters() {
        return filters;
    }

    public boolean isPersistent() {
        return persistent;
    }
}
