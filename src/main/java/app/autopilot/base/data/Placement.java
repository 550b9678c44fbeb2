package app.autopilot.base.data;

import android.text.TextUtils;

import java.util.Map;

import app.autopilot.base.Holder;
import f.a.a.m.n.placement.Phase;
import f.a.a.m.n.placement.Status;
import app.util.CollectionUtils;
import net.vallara.autopilot.base.data.topic.x.TopicData;

/**
 * Identity is the id plus the case id. The phase is the only field that is not final.
 */
public final class Placement extends Holder<String> {
    private final String caseId;
    private final Status caseType;
    private final boolean isDefault;
    private final Map<String, TopicData<?>> configs;
    private Phase phase;

    /**
     * The first argument becomes the holder value that getId() returns.
     */
    public Placement(String topicId, String caseId, Status caseType, Map<String, TopicData<?>> topicData, boolean isDefault, Phase phase) {
        super(topicId);
        this.caseId = caseId;
        this.caseType = caseType;
        this.isDefault = isDefault;
        this.phase = phase;
        this.configs = CollectionUtils.safeMap(topicData);
    }

    public String getCaseId() {
        return caseId;
    }

    public Status getCaseType() {
        return caseType;
    }

    public Phase getPhase() {
        return phase;
    }

    public String getId() {
        return getValue();
    }

    public Map<String, TopicData<?>> getConfigs() {
        return configs;
    }

    public boolean isActive() {
        // Requires a non-null phase.
        return this.phase.isActive();
    }

    public boolean isDefault() {
        return isDefault;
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
            // Case type, the default flag, phase and topic data are all ignored for equality.
            return TextUtils.equals(getCaseId(), another.getCaseId()) && TextUtils.equals(getId(), another.getId());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Both case id and id must be non-null before hashing. The sum uses the same two fields that
        // equals() compares.
        return getCaseId().hashCode() + getId().hashCode();
    }
}
