/*
 * Collects the fields of a TopicConfig through chained setters and builds it in one call, either
 * from a name and kind with empty rules and properties, or by copying every field of an existing
 * config. build fills in the current time when no timestamp is set.
 */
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
public class TopicConfigBuilder {

    private Integer id;
    private String uuid;
    private String name;
    private Kind kind;
    private Double weight;
    private boolean needToFix;
    private int priority;
    private String sessionId;
    private long timestamp;
    private List<RequestKey> rules;
    private Map<Integer, String> properties;
    private String accountId;

    /**
     * Only name and kind are set here. Id, uuid, weight, session id and account id stay null,
     * needToFix is false, and priority is 0.
     */
    public TopicConfigBuilder(String name, Kind kind) {
        this.kind = kind;
        this.name = name;
        rules = new ArrayList<>();
        properties = new HashMap<>();
    }

    public TopicConfigBuilder(TopicConfig config) {
        // The config's options and rules are taken as returned, and addRule appends to the rules
        // list getRules handed over.
        properties = config.getOptions();
        id = config.getId();
        uuid = config.getUuid();
        name = config.getName();
        kind = config.getKind();
        weight = config.getWeight();
        needToFix = config.isNeedToFix();
        priority = config.getPriority();
        sessionId = config.getSessionId();
        timestamp = config.getTimestamp();
        rules = config.getRules();
        accountId = config.getAccountId();
    }

    /**
     * Appends without checking for duplicates; rules keep the order they were added in.
     */
    public TopicConfigBuilder addRule(RequestKey requestKey) {
        rules.add(requestKey);
        return this;
    }

    public TopicConfig build() {
        // A zero timestamp means unset and becomes the current time at build. A nonzero copied or
        // set timestamp is kept as is.
        if (timestamp == 0) {
            timestamp = System.currentTimeMillis();
        }
        // The constructor takes the fields in its own order, needToFix before name and weight
        // before kind, so check it when adding a field.
        return new TopicConfig(id, uuid, needToFix, name, weight, kind, timestamp, sessionId, rules, properties, priority,accountId);
    }

    /**
     * Name, kind, priority, rules and properties have no setters; they come from the constructor,
     * and rules also from addRule.
     */
    public TopicConfigBuilder setAccountId(String accountId) {
        this.accountId = accountId;
        return this;
    }

    public TopicConfigBuilder setId(Integer id) {
        this.id = id;
        return this;
    }

    public TopicConfigBuilder setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public TopicConfigBuilder setWeight(Double weight) {
        this.weight = weight;
        return this;
    }

    public TopicConfigBuilder setNeedToFix(boolean needToFix) {
        this.needToFix = needToFix;
        return this;
    }

    public TopicConfigBuilder setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    /**
     * Setting 0 makes build stamp the current time.
     */
    public TopicConfigBuilder setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

}
