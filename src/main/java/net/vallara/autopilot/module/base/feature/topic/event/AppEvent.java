package net.vallara.autopilot.module.base.feature.topic.event;

/**
 * An event the app logs, for one topic or, with an empty topic id, for the app as a whole. The
 * value is optional.
 */
public final class AppEvent {
    private final String topicId;
    private final String name;
    private final Double value;

    private AppEvent(String topicId, String name, Double value) {
        this.topicId = topicId;
        this.name = name;
        this.value = value;
    }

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

    public static final class TopicEventBuilder {
        private final String topicId;
        private final String name;
        private Double value;

        TopicEventBuilder(String topicId, String name) {
            this.topicId = topicId;
            this.name = name;
        }

        public TopicEventBuilder setValue(Double value) {
            this.value = value;
            return this;
        }

        public AppEvent build() {
            return new AppEvent(topicId, name, value);
        }
    }
}
