/*
 * Collects the fields of a Placement, either from scratch or from an existing Placement, and
 * passes them to the Placement constructor in build(). Setters return the builder so calls chain,
 * and build() may be called more than once, each time with the current fields. addConfigs never
 * writes into the configs map it holds; it replaces that map with a new merged one, so a Placement
 * built earlier does not get this builder's later additions through that map.
 */
package net.vallara.autopilot.module.base.config;

import app.autopilot.base.data.Placement;
import f.a.a.m.n.placement.Phase;
import f.a.a.m.n.placement.Status;
import net.vallara.autopilot.base.data.topic.x.TopicData;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds a Placement. Topic id and default flag are fixed at construction; case id starts as "",
 * case type as Status.DEFAULT and phase as Phase.DEFAULT.
 */
public final class PlacementBuilder {
    private final String topicId;
    private final boolean isDefault;

    /**
     * Not final because addConfigs swaps in a merged copy rather than changing this map.
     */
    private Map<String, TopicData<?>> configs;
    private Status caseType;

    private String caseId;
    private Phase phase = Phase.DEFAULT;

    public PlacementBuilder(String topicId, Map<String, TopicData<?>> configs, boolean isDefault) {
        this.topicId = topicId;
        // Kept as given, without a copy, so changes the caller later makes to this map still reach
        // build(); addConfigs reads it with putAll, so it needs a non-null map.
        this.configs = configs;
        this.isDefault = isDefault;
        this.caseType = Status.DEFAULT;
        this.caseId = "";
    }

    public Placement build() {
        return new Placement(topicId, caseId, caseType, configs, isDefault, phase);
    }

    /**
     * Copies data and then adds the current configs on top, so existing keys win on duplicates.
     * The passed map is never modified, and it must not be null.
     */
    public PlacementBuilder addConfigs(Map<String, TopicData<?>> data) {
        Map<String, TopicData<?>> clone = new HashMap<>(data);
        // Example: data {a:1, b:2} with configs {b:3} gives {a:1, b:3}, because putAll of the
        // current configs runs second.
        clone.putAll(configs);
        configs = clone;
        return this;
    }

    /**
     * A null case id is stored as "", so build() never receives a null case id from this setter.
     */
    public PlacementBuilder setCaseId(String caseId) {
        if (caseId == null) {
            this.caseId = "";
        } else {
            this.caseId = caseId;
        }
        return this;
    }

    public PlacementBuilder setCaseType(Status caseType) {
        // Unlike setCaseId, a null case type is stored as is.
        this.caseType = caseType;
        return this;
    }

    /**
     * The topic id comes from getId, as in ModuleSnapshot. Configs are copied into a new HashMap.
     */
    public PlacementBuilder(Placement placement) {
        this.caseId = placement.getCaseId();
        this.topicId = placement.getId();
        this.caseType = placement.getCaseType();
        // Copied so the builder's map is separate from the one the source Placement returned.
        this.configs = new HashMap<>(placement.getConfigs());
        this.isDefault = placement.isDefault();
        this.phase = placement.getPhase();
    }
}
