package app.autopilot.base.data;

import app.autopilot.base.Holder;

public final class TextEntry extends Holder<String> {
    private final String text;
    private final boolean flag;

    public TextEntry(String topic, String value, boolean enabled) {
        super(topic);
        // A null value is stored as an empty string.
        this.text = value != null ? value : "";
        this.flag = enabled;
    }

    public TextEntry(Placement placement) {
        // The placement id becomes the holder value, its topic becomes the text, and its enabled
        // state becomes the flag.
        this(placement.getId(), placement.getTopic(), placement.isEnabled());
    }

    public String getText() {
        return text;
    }

    public String getValue2() {
        return getValue();
    }

    public boolean isFlag() {
        return flag;
    }
}
