/*
 * Abstract store of topic placements keyed by topic id, offering bulk delete, lookup by one or
 * many ids, and replace and save writes; SqliteTopicCaseStore backs it with a database table.
 */
package net.vallara.autopilot.core.topic;

import app.autopilot.base.data.Placement;

import java.util.List;

public abstract class TopicCaseStore {

    public abstract void deleteAll();

    public abstract void deleteTopics(List<String> topics);

    public abstract List<Placement> getAll();

    public abstract Placement getTopic(String topicId);

    public abstract List<Placement> getTopics(List<String> topicIds);

    public abstract void replace(List<Placement> cases);

    public abstract void save(List<Placement> cases);
}
