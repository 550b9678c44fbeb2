/*
 * Declares the lookup of a Placement by topic name for service modules.
 */
package net.vallara.autopilot.core.data.model.topic;

import app.autopilot.base.ServiceModule;
import app.autopilot.base.data.Placement;

public abstract class TopicCaseModel extends ServiceModule {
    public abstract Placement getTopicCase(String topicName);
}
