package app.autopilot.base.data;

import android.text.TextUtils;

import java.util.Map;

import app.autopilot.base.Holder;
import f.a.a.m.n.placement.Phase;
import f.a.a.m.n.placement.Status;
import app.util.CollectionUtils;
import net.vallara.autopilot.base.data.topic.x.TopicData;

/**
 * Identity is the topic plus the id. The phase is the only field that is not final.
 */
public final class Placement extends Holder<String> {
    private final String topic;
    private final Status scope;
    private final boolean enabled;
    private final Map<String, TopicData<?>> topics;
    private Phase phase;

    /**
     * The first argument becomes the holder value that getId() returns.
     */
    public Placement(String altId, String topic, Status scope, Map<String, TopicData<?>> topicData, boolean enabled, Phase phase) {
        super(altId);
        this.topic = topic;
        this.scope = scope;
        this.enabled = enabled;
        this.phase = phase;
        this.topics = CollectionUtils.safeMap(topicData);
    }

    public String getTopic() {
        return topic;
    }

    public Status getScope() {
        return scope;
    }

    public Phase getSource() {
        return phase;
    }

    public String getId() {
        return getValue();
    }

    public Map<String, TopicData<?>> getConfigs() {
        return topics;
    }

    public boolean isActive() {
        // Requires a non-null phase.
        return this.phase.isActive();
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        if (obj instanceof Placement) {
            Placement another = (Placement) obj;
            // Scope, the enabled flag, phase and topic data are all ignored for equality.
            return TextUtils.equals(getTopic(), another.getTopic()) && TextUtils.equals(getId(), another.getId());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Both topic and id must be non-null before hashing. The sum uses the same two fields that
        // equals() compares.
        return getTopic().hashCode() + getId().hashCode();
    }
}
