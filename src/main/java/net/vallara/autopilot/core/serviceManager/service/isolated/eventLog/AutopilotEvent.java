/*
 * Immutable analytics event built through one of three builders and passed between processes as a
 * Parcelable. Each builder leads into the nine-argument constructor with a fixed type code: 0 for
 * a simple action event, 1 for a category/action event with label and properties, and 2 for an
 * event derived from an EventReason. writeToParcel and the Parcel constructor must handle the
 * fields in the same order, so adding a field means changing both.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.eventLog;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;

import net.vallara.autopilot.EventReason;
import net.vallara.autopilot.core.ReasonTexts;

public class AutopilotEvent implements Parcelable {

    /**
     * True only for type 1 events whose label is non-empty; type 0 and type 2 events always store
     * false.
     */
    private final boolean success;

    /**
     * 0, 1 or 2, fixed by whichever private constructor the builder calls.
     */
    private final int type;

    private final String category;

    private final String action;

    private final Double value;

    private final String label;

    private final String extra;

    /**
     * Filled only for type 2 events, with ReasonTexts.describe applied to the reason's code;
     * otherwise null.
     */
    private final String detail;

    /**
     * Non-null only for type 1 events; the other two types store null here.
     */
    private final HashMap<String, String> properties;

    public static SimpleEventBuilder ofSimple(String action) {
        return new SimpleEventBuilder(action);
    }

    public static ReasonEventBuilder ofReason(EventReason reason) {
        return new ReasonEventBuilder(reason);
    }

    public static PropertyEventBuilder ofProperties(String category, String action) {
        return new PropertyEventBuilder(category, action);
    }

    public static class SimpleEventBuilder {

        private final String action;

        private Double value;

        private String extra;

        SimpleEventBuilder(String action) {
            this.action = action;
        }

        public AutopilotEvent build() {
            return new AutopilotEvent(action, value, extra);
        }

        public SimpleEventBuilder withValue(Double value) {
            this.value = value;
            return this;
        }
    }

    public static class PropertyEventBuilder {

        private final String category;

        private final String action;

        private Double value;

        private String label;

        /**
         * Passed by reference into each event built from this builder, so events built from the
         * same builder share one map.
         */
        private HashMap<String, String> properties = new HashMap<>();

        PropertyEventBuilder(String category, String action) {
            this.category = category;
            this.action = action;
        }

        public AutopilotEvent build() {
            return new AutopilotEvent(category, action, value, label, properties);
        }

        public PropertyEventBuilder withValue(Double value) {
            this.value = value;
            return this;
        }

        /**
         * Sets the event label, not its category; a non-empty label makes the built event's
         * success flag true.
         */
        public PropertyEventBuilder withCategory(String label) {
            this.label = label;
            return this;
        }
    }

    public static class ReasonEventBuilder {

        private final String name;

        private final Double value;

        private final int code;

        /**
         * Captures the reason's name, value and code once; build then uses the name as the event's
         * action.
         */
        ReasonEventBuilder(EventReason reason) {
            this.name = reason.getName();
            this.value = reason.getValue();
            this.code = reason.getCode();
        }

        public AutopilotEvent build() {
            return new AutopilotEvent(name, value, code);
        }

    }

    public String getExtra() {
        return extra;
    }

    public String getAction() {
        return action;
    }

    public int getType() {
        return type;
    }

    public Double getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public String getDetail() {
        return detail;
    }

    public HashMap<String, String> getProperties() {
        return properties;
    }

    public String getCategory() {
        return category;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean travels as one byte, 1 for true and 0 for false, and the Parcel constructor
        // reads it back first.
        dest.writeByte((byte) (this.success ? 1 : 0));
        dest.writeInt(this.type);
        dest.writeString(this.category);
        dest.writeString(this.action);
        // A presence byte comes before the double so that a null value survives the round trip;
        // the reader checks this byte before calling readDouble.
        if (this.value == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(this.value);
        }
        dest.writeString(this.label);
        dest.writeString(this.extra);
        dest.writeString(this.detail);
        dest.writeMap(this.properties);
    }

    private AutopilotEvent(String action, Double value, String extra) {
        // Type 0 keeps only action, value and extra; category, label, properties and detail are
        // null, and success is false.
        this(false, 0, null, action, value, null, null, extra, null);
    }

    private AutopilotEvent(String category, String action, Double value, String label, HashMap<String, String> properties) {
        // Type 1 takes success from the label: for example, "home" gives true, while null or ""
        // gives false.
        this(!TextUtils.isEmpty(label), 1, category, action, value, label, properties, null, null);
    }

    /**
     * Type 2 puts the reason's name in action and the text for its code in detail; success is
     * always false.
     */
    private AutopilotEvent(String name, Double value, int code) {
        this(false, 2, null, name, value, null, null, null, ReasonTexts.describe(code));
    }

    private AutopilotEvent(boolean success, int type, String category, String action, Double value, String label, HashMap<String, String> properties, String extra, String detail) {
        this.success = success;
        this.type = type;

        this.category = category;
        this.action = action;
        this.value = value;
        this.label = label;
        this.properties = properties;
        this.extra = extra;
        this.detail = detail;
    }

    protected AutopilotEvent(Parcel in) {
        this.success = in.readByte() != 0;
        this.type = in.readInt();
        this.category = in.readString();
        this.action = in.readString();
        if ((in.readByte()) == 0) {
            this.value = null;
        } else {
            this.value = in.readDouble();
        }
        this.label = in.readString();
        this.extra = in.readString();
        this.detail = in.readString();
        // Reads back the map written by writeMap, using HashMap's class loader for the entries.
        this.properties = in.readHashMap(HashMap.class.getClassLoader());
    }

    public static final Creator<AutopilotEvent> CREATOR = new Creator<AutopilotEvent>() {
        @Override
        public AutopilotEvent createFromParcel(Parcel source) {
            return new AutopilotEvent(source);
        }

        @Override
        public AutopilotEvent[] newArray(int size) {
            return new AutopilotEvent[size];
        }
    };

}
