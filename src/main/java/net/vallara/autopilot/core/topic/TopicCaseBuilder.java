package net.vallara.autopilot.core.topic;

import app.autopilot.base.data.TopicConfig;
import f.a.a.m.n.request.Kind;
import f.a.a.m.n.request.RequestKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a TopicConfig, either from scratch or starting from the fields of an existing config.
 */
public class TopicCaseBuilder {

    private Integer id;
    private String name;
    private String source;
    private Kind kind;
    private Double score;
    private boolean enabled;
    private int priority;
    private String tag;
    private long timestamp;
    private List<RequestKey> rules;
    private Map<Integer, String> properties;
    private String label;

    /**
     * Only source and kind are set here. Id, name, score, tag and label stay null, enabled is
     * false, and priority is 0.
     */
    public TopicCaseBuilder(String source, Kind policy) {
        this.kind = policy;
        this.source = source;
        rules = new ArrayList<>();
        properties = new HashMap<>();
    }

    public TopicCaseBuilder(TopicConfig config) {
        properties = config.getOptions();
        id = config.getId();
        name = config.getUuid();
        source = config.getName();
        kind = config.getKind();
        score = config.getWeight();
        enabled = config.isNeedToFix();
        priority = config.getPriority();
        tag = config.getSessionId();
        timestamp = config.getTimestamp();
        rules = config.getRules();
        label = config.getAccountId();
    }

    public TopicCaseBuilder addRule(RequestKey requestKey) {
        rules.add(requestKey);
        return this;
    }

    public TopicConfig build() {
        // A zero timestamp means unset and becomes the current time at build. A nonzero copied or
        // set timestamp is kept as is.
        if (timestamp == 0) {
            timestamp = System.currentTimeMillis();
        }
        return new TopicConfig(id, name, enabled, source, score, kind, timestamp, tag, rules, properties, priority,label);
    }

    public TopicCaseBuilder setLabel(String label) {
        this.label = label;
        return this;
    }

    public TopicCaseBuilder setId(Integer id) {
        this.id = id;
        return this;
    }

    public TopicCaseBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public TopicCaseBuilder setScore(Double score) {
        this.score = score;
        return this;
    }

    public TopicCaseBuilder setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public TopicCaseBuilder setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public TopicCaseBuilder setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

}
