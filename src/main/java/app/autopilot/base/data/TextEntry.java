package app.autopilot.base.data;

import app.autopilot.base.Holder;

public final class TextEntry extends Holder<String> {
    private final String caseId;
    private final boolean isDefault;

    public TextEntry(String topicId, String caseId, boolean isDefault) {
        super(topicId);
        // A null case id is stored as an empty string.
        this.caseId = caseId != null ? caseId : "";
        this.isDefault = isDefault;
    }

    public TextEntry(Placement placement) {
        // The placement id becomes the holder value; its case id and default flag are kept.
        this(placement.getId(), placement.getCaseId(), placement.isDefault());
    }

    public String getCaseId() {
        return caseId;
    }

    public String getTopicId() {
        return getValue();
    }

    public boolean isDefault() {
        return isDefault;
    }
}
