package app.autopilot.base.data;

import app.autopilot.base.Holder;

public final class SourceRecord extends Holder<String> {
    private final String caseId;
    private final long lastFetchSuccessTime;
    private final boolean isDefault;

    /**
     * The topic id is the holder value. The fetch time and the default flag are kept exactly as
     * passed.
     */
    public SourceRecord(String topicId, String caseId, long lastFetchSuccessTime, boolean isDefault) {
        super(topicId);
        this.isDefault = isDefault;
        // A null case id is stored as an empty string.
        this.caseId = caseId != null ? caseId : "";
        this.lastFetchSuccessTime = lastFetchSuccessTime;
    }

    public String getCaseId() {
        return caseId;
    }

    public long getLastFetchSuccessTime() {
        return lastFetchSuccessTime;
    }

    public String getKey() {
        return getValue();
    }

    public boolean isDefault() {
        return isDefault;
    }

}
