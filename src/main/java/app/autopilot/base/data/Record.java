/*
 * Immutable topic record: the topic id as Holder value, read back by getKey, plus its name,
 * channel type and scoring params.
 */
package app.autopilot.base.data;

import app.autopilot.base.Holder;
import f.a.a.m.n.placement.Channel;
import f.a.a.m.n.placement.Scoring;

public final class Record extends Holder<String> {
    private final String topicName;
    private final Channel topicType;
    private final Scoring params;

    /**
     * The topic id is the holder value that getKey() reads.
     */
    public Record(String topicId, Channel topicType, String topicName, Scoring params) {
        super(topicId);
        // Type, name and params are stored as passed, nulls included, with no checks.
        this.topicType = topicType;
        this.topicName = topicName;
        this.params = params;
    }

    public String getKey() {
        return getValue();
    }

    public String getTopicName() {
        return topicName;
    }

    public Scoring getParams() {
        return params;
    }

    public Channel getTopicType() {
        return topicType;
    }

}
