package f.a.a.m.n.placement;

import net.vallara.autopilot.base.data.topic.x.TopicData;

import java.util.List;

/**
 * A placement: key, description, channel, scoring, attached TopicData, include and exclude lists,
 * and status.
 */
public final class Placement {
    private final String key;

    /**
     * placement描述
     */
    private final String description;

    /**
     * channel
     */
    private final Channel channel;

    /**
     * 打分
     */
    private final Scoring filter;

    /**
     * 可以添加多个topicData
     */
    private final List<TopicData<?>> attributes;

    /**
     * placement 生效列表
     */
    private final List<String> includes;

    /**
     * placement 不生效列表
     */
    private final List<String> excludes;

    private final Status status;

    /**
     * Lists are stored as passed, so this object and the caller share the same instances.
     */
    public Placement(String key, String description, Channel channel, Scoring filter, List<TopicData<?>> attributes,
                     List<String> includes, List<String> excludes, Status status) {
        this.key = key;
        this.description = description;
        this.channel = channel;
        this.filter = filter;
        this.attributes = attributes;
        this.includes = includes;
        this.excludes = excludes;
        this.status = status;
    }

    public List<String> getExcludes() {
        return excludes;
    }

    public String getDescription() {
        return description;
    }

    public Status getStatus() {
        return status;
    }

    public List<String> getIncludes() {
        return includes;
    }

    public String getKey() {
        return key;
    }

    public Scoring getFilter() {
        return filter;
    }

    public Channel getChannel() {
        return channel;
    }

    public List<TopicData<?>> getAttributes() {
        return attributes;
    }
}
