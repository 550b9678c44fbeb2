package app.autopilot.base.data;

import app.autopilot.base.Holder;
import f.a.a.m.n.placement.Channel;
import f.a.a.m.n.placement.Scoring;

public final class Record extends Holder<String> {
    private final String description;
    private final Channel channel;
    private final Scoring scoring;

    /**
     * The text argument is stored as the description, and keyName is the holder value that
     * getKey() reads.
     */
    public Record(String keyName, Channel channel, String text, Scoring extra) {
        super(keyName);
        this.channel = channel;
        this.description = text;
        this.scoring = extra;
    }

    public String getKey() {
        return getValue();
    }

    public String getDescription() {
        return description;
    }

    public Scoring getExtra() {
        return scoring;
    }

    /**
     * getDetail() returns the channel, while getExtra() returns the scoring.
     */
    public Channel getDetail() {
        return channel;
    }

}
