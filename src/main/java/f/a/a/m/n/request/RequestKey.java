package f.a.a.m.n.request;

import android.text.TextUtils;

import f.a.a.m.n.placement.Channel;

/**
 * Key built from a topic id, a case id and a channel.
 */
public class RequestKey {
    private final Channel channel;

    private final String topicId;

    private final String caseId;

    public RequestKey(String topicId, String caseId, Channel channel) {
        this.topicId = topicId;
        this.caseId = caseId;
        this.channel = channel;
    }

    /**
     * Lets hashCode accept a null case id or topic id, which then adds 0.
     */
    private static int hashOrZero(Object object) {
        return object == null ? 0 : object.hashCode();
    }

    public String getCaseId() {
        return caseId;
    }

    public String getTopicId() {
        return topicId;
    }

    public Channel getChannel() {
        return channel;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        if (obj instanceof RequestKey) {
            RequestKey other = (RequestKey) obj;
            return TextUtils.equals(getCaseId(), other.getCaseId())
                    && TextUtils.equals(getTopicId(), other.getTopicId());
        }

        return false;
    }

    /**
     * Sums the hashes of case id and topic id; channel is left out. Example: with both null, the result
     * is 0.
     */
    @Override
    public int hashCode() {
        int result = hashOrZero(getCaseId());
        result += hashOrZero(getTopicId());
        return result;
    }
}
