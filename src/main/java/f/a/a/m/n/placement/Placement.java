/*
 * Bundles a case's fields in final references with getters only. Unlike the config classes, the
 * constructor stores its three lists as given, without CollectionUtils.copyList, so later changes
 * to those lists show through the getters.
 */
package f.a.a.m.n.placement;

import net.vallara.autopilot.base.data.topic.x.TopicData;

import java.util.List;

/**
 * A topic's case as the server or the local config sends it: topic key, case id, topic type
 * (channel), params, variations, topic and app event names, and case type.
 */
public final class Placement {
    private final String key;

    private final String caseId;

    /**
     * channel
     */
    private final Channel channel;

    /**
     * Per-key scores for this case; see Scoring.getScore for the -1 result on a missing key.
     */
    private final Scoring params;

    private final List<TopicData<?>> variations;

    private final List<String> eventNames;

    private final List<String> appEventNames;

    /**
     * A Status such as ABTEST, RULE or TEXT_RTOT; compare with equals, since Status matches by
     * value.
     */
    private final Status caseType;

    public Placement(String key, String caseId, Channel channel, Scoring params, List<TopicData<?>> variations,
                     List<String> eventNames, List<String> appEventNames, Status caseType) {
        this.key = key;
        this.caseId = caseId;
        this.channel = channel;
        this.params = params;
        this.variations = variations;
        this.eventNames = eventNames;
        this.appEventNames = appEventNames;
        this.caseType = caseType;
    }

    public List<String> getAppEventNames() {
        return appEventNames;
    }

    public String getCaseId() {
        return caseId;
    }

    public Status getCaseType() {
        return caseType;
    }

    public List<String> getEventNames() {
        return eventNames;
    }

    public String getKey() {
        return key;
    }

    public Scoring getParams() {
        return params;
    }

    public Channel getChannel() {
        return channel;
    }

    public List<TopicData<?>> getVariations() {
        return variations;
    }
}
