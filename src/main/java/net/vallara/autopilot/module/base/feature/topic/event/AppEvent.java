/*
 * An immutable event made only through forTopic and its builder, since the constructor is private.
 * The builder fixes topic id and name first; value and session id stay null unless their setters
 * are called before build().
 */
package net.vallara.autopilot.module.base.feature.topic.event;

/**
 * An event the app logs, for one topic or, with an empty topic id, for the app as a whole. The
 * value and the id of the session it was logged in are optional.
 */
public final class AppEvent {
    private final String topicId;
    private final String name;
    /**
     * Boxed Double, so an event without a value reads as null rather than 0.
     */
    private final Double value;
    private final String sessionId;

    private AppEvent(String topicId, String name, Double value, String sessionId) {
        this.topicId = topicId;
        this.name = name;
        this.value = value;
        this.sessionId = sessionId;
    }

    /**
     * Neither argument is checked; null passes through to the event.
     */
    public static TopicEventBuilder forTopic(String topicId, String name) {
        return new TopicEventBuilder(topicId, name);
    }

    public String getTopicId() {
        return topicId;
    }

    public String getName() {
        return name;
    }

    public Double getValue() {
        return value;
    }

    public String getSessionId() {
        return sessionId;
    }

    public static final class TopicEventBuilder {
        private final String topicId;
        private final String name;
        private Double value;
        private String sessionId;

        /**
         * Package-private, so code outside this package starts from forTopic.
         */
        TopicEventBuilder(String topicId, String name) {
            this.topicId = topicId;
            this.name = name;
        }

        public TopicEventBuilder setValue(Double value) {
            this.value = value;
            return this;
        }

        public TopicEventBuilder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        /**
         * Each call makes a new event from the current fields, so one builder can yield several
         * events and later setter calls leave earlier events unchanged.
         */
        public AppEvent build() {
            return new AppEvent(topicId, name, value, sessionId);
        }
    }
}
