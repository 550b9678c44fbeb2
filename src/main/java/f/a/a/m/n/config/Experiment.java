package f.a.a.m.n.config;

import f.a.a.m.n.placement.Placement;
import app.util.CollectionUtils;

import java.util.List;

/**
 * One experiment: name, key, an optional version, targeting, and placement rules.
 */
public final class Experiment {
    private final String name;
    /**
     * Boxed Long, so an absent version stays null rather than 0.
     */
    private final Long version;
    private final String key;
    private final Targeting config;
    private final List<Placement> rules;

    public Experiment(Long version, Targeting targeting, List<Placement> rules, String name, String key) {
        this.version = version;
        this.config = targeting;
        this.rules = CollectionUtils.copyList(rules);
        this.name = name;
        this.key = key;

    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    /**
     * Returns the Targeting passed in as the targeting argument.
     */
    public Targeting getConfig() {
        return config;
    }

    public Long getVersion() {
        return version;
    }

    public List<Placement> getRules() {
        return rules;
    }
}
