/*
 * Immutable event value with a topic, a label, an optional number, a detail, string properties, a
 * source and two flags, which Android can pass between processes as a Parcelable. SimpleBuilder
 * makes local events with no topic, and DetailedBuilder makes topic events whose persistent flag
 * depends on whether a detail is set. writeToParcel and the Parcel constructor must use the same
 * field order: persistent, local, topic, label, value flag with its optional double, detail,
 * source, properties.
 */
package net.vallara.autopilot.core.serviceManager.service.eventService;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;

public class AutopilotEvent implements Parcelable {
    private final String topic;
    private final String label;
    private final Double value;
    private final String detail;
    private final HashMap<String, String> properties;
    private final String source;
    private final boolean persistent;
    private final boolean local;

    /**
     * Reads fields in exactly the order writeToParcel writes them, so changing one side without
     * the other misaligns every later field.
     */
    protected AutopilotEvent(Parcel in) {
        persistent = in.readByte() != 0;
        local = in.readByte() != 0;
        topic = in.readString();
        label = in.readString();
        // A zero flag byte means the value was null when written, so no double follows and nothing
        // more is read for it.
        if (in.readByte() == 0) {
            value = null;
        } else {
            value = in.readDouble();
        }
        detail = in.readString();
        source = in.readString();
        // Read last to match the writeMap call that ends writeToParcel.
        properties = in.readHashMap(HashMap.class.getClassLoader());
    }

    public String getSource() {
        return source;
    }

    public String getLabel() {
        return label;
    }

    public Double getValue() {
        return value;
    }

    public String getDetail() {
        return detail;
    }

    /**
     * Returns the map itself, not a copy, and it is null for events built by SimpleBuilder, which
     * pass no properties.
     */
    public HashMap<String, String> getProperties() {
        return properties;
    }

    public String getTopic() {
        return topic;
    }

    public boolean isLocal() {
        return local;
    }

    public boolean isPersistent() {
        return persistent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is stored as one byte, 1 or 0, and the reader treats any non-zero byte as
        // true.
        dest.writeByte((byte) (persistent ? 1 : 0));
        dest.writeByte((byte) (local ? 1 : 0));
        dest.writeString(topic);
        dest.writeString(label);
        // a flag byte marks whether the optional value follows
        if (value == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(value);
        }
        dest.writeString(detail);
        dest.writeString(source);
        dest.writeMap(properties);
    }

    public static SimpleBuilder simpleBuilder(String label) {
        return new SimpleBuilder(label);
    }

    public static DetailedBuilder detailedBuilder(String topic, String label) {
        return new DetailedBuilder(topic, label);
    }

    /**
     * Full constructor that the two shorter constructors delegate to.
     */
    private AutopilotEvent(boolean persistent, boolean local, String topic, String label, Double value, String detail, HashMap<String, String> properties, String source) {
        this.persistent = persistent;
        this.local = local;
        this.topic = topic;
        this.label = label;
        this.value = value;
        this.detail = detail;
        this.properties = properties;
        this.source = source;
    }

    // events with a detail are persisted
    private AutopilotEvent(String topic, String label, Double value, String detail, HashMap<String, String> properties) {
        // For example, a null or "" detail gives persistent false and "x" gives true, and these
        // events are never local and have no source.
        this(!TextUtils.isEmpty(detail), false, topic, label, value, detail, properties, null);
    }

    // local events carry no topic
    private AutopilotEvent(String label, Double value, String source) {
        // Such events are never persistent and have null detail and properties.
        this(false, true, null, label, value, null, null, source);
    }

    /**
     * Required by the Parcelable contract and rebuilds events through the Parcel constructor.
     */
    public static final Creator<AutopilotEvent> CREATOR = new Creator<AutopilotEvent>() {
        @Override
        public AutopilotEvent createFromParcel(Parcel in) {
            return new AutopilotEvent(in);
        }

        @Override
        public AutopilotEvent[] newArray(int size) {
            return new AutopilotEvent[size];
        }
    };

    public static class SimpleBuilder {
        private final String label;
        private Double value;
        private String source;

        private SimpleBuilder(String label) {
            this.label = label;
        }

        public SimpleBuilder setValue(Double value) {
            this.value = value;
            return this;
        }

        /**
         * Always produces a local, non-persistent event with no topic.
         */
        public AutopilotEvent build() {
            return new AutopilotEvent(label, value, source);
        }
    }

    public static class DetailedBuilder {
        private final String topic;
        private final String label;
        private Double value;
        private String detail;
        /**
         * Starts empty so putProperties can merge into it; the built event receives this same map
         * instance, so later putProperties calls on the builder also show up in events it already
         * built.
         */
        private HashMap<String, String> properties = new HashMap<>();

        public DetailedBuilder setValue(Double value) {
            this.value = value;
            return this;
        }

        private DetailedBuilder(String topic, String label) {
            this.topic = topic;
            this.label = label;
        }

        public DetailedBuilder setDetail(String detail) {
            this.detail = detail;
            return this;
        }

        public DetailedBuilder putProperties(HashMap<String, String> properties) {
            // Keys already present are overwritten by the incoming values, and a null argument
            // throws from HashMap.putAll.
            this.properties.putAll(properties);
            return this;
        }

        public AutopilotEvent build() {
            return new AutopilotEvent(topic, label, value, detail, properties);
        }
    }
}
