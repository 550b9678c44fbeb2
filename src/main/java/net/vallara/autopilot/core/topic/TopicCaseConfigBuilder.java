/*
 * Assembles a Placement from a topic id, its variation map and a default flag. The optional case
 * id and type setters return the builder, so calls can be chained before build.
 */
package net.vallara.autopilot.core.topic;

import app.autopilot.base.data.Placement;
import f.a.a.m.n.placement.Phase;
import f.a.a.m.n.placement.Status;
import net.vallara.autopilot.base.data.topic.x.TopicData;

import java.util.Map;

public final class TopicCaseConfigBuilder {
    private final String topicId;

    private Map<String, TopicData<?>> variations;
    private Phase phase = Phase.DEFAULT;
    private Status type;
    private final boolean isDefault;
    private String caseId;

    /**
     * The case id starts empty and the type starts as Status.DEFAULT. The phase is always
     * Phase.DEFAULT because nothing reassigns it.
     */
    public TopicCaseConfigBuilder(String topicId, Map<String, TopicData<?>> values, boolean isDefault) {
        this.topicId = topicId;
        variations = values;
        this.isDefault = isDefault;
        type = Status.DEFAULT;
        caseId = "";
    }

    public Placement build() {

        return new Placement(topicId, caseId, type, variations, isDefault, phase);
    }

    public TopicCaseConfigBuilder setCaseId(String caseId) {
        // A null case id is stored as an empty string, so build never receives null for it.
        if (caseId == null) this.caseId = "";
        else this.caseId = caseId;
        return this;
    }

    public TopicCaseConfigBuilder setType(Status type) {
        // Unlike setCaseId, a null type is kept as given.
        this.type = type;
        return this;
    }
}
