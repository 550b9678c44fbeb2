package f.a.a.m.n.request;

import android.text.TextUtils;

import f.a.a.m.n.placement.Channel;

/**
 * Key built from a name, a topic and a channel.
 */
public class RequestKey {
    private final Channel channel;

    private final String name;

    private final String topic;

    /**
     * The path argument is stored as the topic.
     */
    public RequestKey(String name, String path, Channel channel) {
        this.name = name;
        this.topic = path;
        this.channel = channel;
    }

    /**
     * Lets hashCode accept a null topic or name, which then adds 0.
     */
    private static int hashOrZero(Object object) {
        return object == null ? 0 : object.hashCode();
    }

    public String getTopic() {
        return topic;
    }

    public String getName() {
        return name;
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
            return TextUtils.equals(getTopic(), other.getTopic())
                    && TextUtils.equals(getName(), other.getName());
        }

        return false;
    }

    /**
     * Sums the hashes of topic and name; channel is left out. Example: with both null, the result
     * is 0.
     */
    @Override
    public int hashCode() {
        int result = hashOrZero(getTopic());
        result += hashOrZero(getName());
        return result;
    }
}
