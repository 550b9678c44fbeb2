/*
 * Carries one config reply: status code, message, a ConfigHolder, a ConfigGroup, tags, Settings2
 * and a list of Placement rules. Only tags and rules pass through CollectionUtils.copyList; the
 * other references are stored as given.
 */
package f.a.a.m.n.config;

import f.a.a.m.n.placement.Placement;
import app.util.CollectionUtils;

import java.util.List;

/**
 * Config实体数据.
 */
public final class ConfigResponse {

    /**
     * Boxed, so a reply without a status code keeps null here; unboxing it without a null check
     * throws.
     */
    private final Integer statusCode;

    private final ConfigHolder contentType;

    private final ConfigGroup group;

    private final String message;

    private final List<String> tags;

    private final Settings2 settings;

    private final List<Placement> rules;

    /**
     * Arguments run status code, message, holder, group, which differs from the field order, so
     * check positions when calling.
     */
    public ConfigResponse(Integer statusCode, String message, ConfigHolder contentType, ConfigGroup group,
                          List<String> tags, Settings2 settings, List<Placement> rules) {
        this.statusCode = statusCode;
        this.message = message;
        this.contentType = contentType;
        this.group = group;
        this.tags = CollectionUtils.copyList(tags);
        this.settings = settings;
        this.rules = CollectionUtils.copyList(rules);
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public List<String> getTags() {
        return tags;
    }

    public ConfigHolder getContentType() {
        return contentType;
    }

    public ConfigGroup getGroup() {
        return group;
    }

    public String getMessage() {
        return message;
    }

    public Settings2 getSettings() {
        return settings;
    }

    public List<Placement> getRules() {
        return rules;
    }
}
