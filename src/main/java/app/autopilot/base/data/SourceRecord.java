package app.autopilot.base.data;

import app.autopilot.base.Holder;

public final class SourceRecord extends Holder<String> {
    private final String source;
    private final long expiry;
    private final boolean enabled;

    /**
     * keyName is the holder value. Expiry and the enabled flag are kept exactly as passed.
     */
    public SourceRecord(String keyName, String source, long expiry, boolean enabled) {
        super(keyName);
        this.enabled = enabled;
        // A null source is stored as an empty string.
        this.source = source != null ? source : "";
        this.expiry = expiry;
    }

    public String getSource() {
        return source;
    }

    public long getExpiry() {
        return expiry;
    }

    public String getKey() {
        return getValue();
    }

    public boolean isEnabled() {
        return enabled;
    }

}
