package net.vallara.autopilot.core.events.upload.batch;

import app.autopilot.base.data.ResultType;
import app.autopilot.base.data.TopicConfig;

import java.util.List;

/**
  * A list of {@link TopicConfig} and the reason which caused the upload.
  */
final class UploadBatch {

    //key: the account id of the events
    private final String key;

    private final List<TopicConfig> events;

    private final ResultType reason;

    /**
     * Takes the reason before the events. The list is stored as given, so later changes by the
     * caller show through getEvents.
     */
    UploadBatch(String key, ResultType reason, List<TopicConfig> events) {
        this.key = key;
        this.events = events;
        this.reason = reason;
    }

    String getKey() { return key; }

    List<TopicConfig> getEvents() {
        return events;
    }

    ResultType getReason() {
        return reason;
    }
}
