package net.vallara.autopilot.module.base.config;

import app.autopilot.base.data.Placement;
import f.a.a.m.n.placement.Phase;
import f.a.a.m.n.placement.Status;
import net.vallara.autopilot.base.data.topic.x.TopicData;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds a Placement. Topic and persistence are fixed at construction; tag starts as "", mode as
 * Status.DEFAULT and policy as Phase.DEFAULT.
 */
public final class RequestBuilder {
    private final String topic;
    private final boolean persistent;

    private Map<String, TopicData<?>> filters;
    private Status mode;

    private String tag;
    private Phase policy = Phase.DEFAULT;

    public RequestBuilder(String topic, Map<String, TopicData<?>> filters, boolean persistent) {
        this.topic = topic;
        this.filters = filters;
        this.persistent = persistent;
        this.mode = Status.DEFAULT;
        this.tag = "";
    }

    public Placement build() {
        return new Placement(topic, tag, mode, filters, persistent, policy);
    }

    /**
     * Copies data and then adds the current filters on top, so existing keys win on duplicates.
     * The passed map is never modified, and it must not be null.
     */
    public RequestBuilder addFilters(Map<String, TopicData<?>> data) {
        Map<String, TopicData<?>> clone = new HashMap<>(data);
        clone.putAll(filters);
        filters = clone;
        return this;
    }

    /**
     * A null tag is stored as "", so build() never receives a null tag from this setter.
     */
    public RequestBuilder setTag(String tag) {
        if (tag == null) {
            this.tag = "";
        } else {
            this.tag = tag;
        }
        return this;
    }

    public RequestBuilder setMode(Status mode) {
        this.mode = mode;
        return this;
    }

    /**
     * Tag comes from getCaseId and topic from getId, the same mapping ModuleSnapshot uses. Configs
     * are copied into a new HashMap.
     */
    public RequestBuilder(Placement placement) {
        this.tag = placement.getCaseId();
        this.topic = placement.getId();
        this.mode = placement.getCaseType();
        this.filters = new HashMap<>(placement.getConfigs());
        this.persistent = placement.isDefault();
        this.policy = placement.getPhase();
    }
}
