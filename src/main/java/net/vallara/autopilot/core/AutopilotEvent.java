package net.vallara.autopilot.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class AutopilotEvent implements Parcelable {
    /**
     * TYPE_NORMAL events come from SimpleBuilder and TYPE_CUSTOM events from ExtendedBuilder; the
     * code is parceled first.
     */
    static final int TYPE_NORMAL = 0;
    static final int TYPE_CUSTOM = 1;
    private final int code;
    private final String topic;
    private final String name;
    private final Double value;
    private final HashMap<String, String> extras;

    /**
     * Create a {@link SimpleBuilder} so that you can create a {@link AutopilotEvent} in one line.
     * @param topic topic identifier.
     * @return a {@link SimpleBuilder}
     */
    public static SimpleBuilder forTopic(String topic) {
        return new SimpleBuilder(topic);
    }

    /**
     * Create a {@link ExtendedBuilder} so that you can create a {@link AutopilotEvent} with extra meta data
     * @param topic topic identifier
     * @param name event name
     * @return a {@link ExtendedBuilder} based on topic and name
     */
    public static ExtendedBuilder forTopicAndName(String topic, String name) {
        return new ExtendedBuilder(topic, name);
    }

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }

    public Double getValue() {
        return value;
    }

    public String getTopic() {
        return topic;
    }

    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(topic);
        dest.writeString(name);
        // A presence byte lets a null value survive the round trip. The Parcel constructor reads
        // the same byte before deciding whether to read a double.
        if (value == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(value);
        }
        // Normal events have null extras here. This must stay the last field, matching the read
        // order in the Parcel constructor.
        dest.writeMap(extras);
    }

    /**
     * Normal events carry only a topic and value; name and extras stay null.
     */
    private AutopilotEvent(String topic, Double value) {
        this(TYPE_NORMAL, topic, null, value, null);
    }

    private AutopilotEvent(String topic, String name, Double value, HashMap<String, String> extras) {
        this(TYPE_CUSTOM, topic, name, value, extras);
    }

    private AutopilotEvent(int code, String topic, String name, Double value, HashMap<String, String> extras) {
        this.code = code;
        this.topic = topic;
        this.name = name;
        this.value = value;
        this.extras = extras;
    }

    protected AutopilotEvent(Parcel in) {
        code = in.readInt();
        topic = in.readString();
        name = in.readString();
        if (in.readByte() == 0) {
            value = null;
        } else {
            value = in.readDouble();
        }
        // Extras hold only strings, so the boot class loader from HashMap is enough to read them
        // back.
        extras = in.readHashMap(HashMap.class.getClassLoader());
    }

    public static final Parcelable.Creator<AutopilotEvent> CREATOR = new Creator<AutopilotEvent>() {
        @Override
        public AutopilotEvent createFromParcel(Parcel source) {
            return new AutopilotEvent(source);
        }

        @Override
        public AutopilotEvent[] newArray(int size) {
            return new AutopilotEvent[size];
        }
    };

    public static class ExtendedBuilder {
        private final String topic;
        private final String name;
        private Double value;
        /**
         * Starts empty and is handed to every built event without copying, so events built by one
         * builder share this map.
         */
        private HashMap<String, String> extras = new HashMap<>();

        ExtendedBuilder(String topic, String name) {
            this.topic = topic;
            this.name = name;
        }

        /**
         * build a autopilot event
         * @return a {@link AutopilotEvent}
         */
        public AutopilotEvent build() {
            return new AutopilotEvent(topic, name, value, extras);
        }

        /**
         * set value
         * @param value the value of the event
         * @return a {@link ExtendedBuilder}
         */
        public ExtendedBuilder setValue(Double value) {
            this.value = value;
            return this;
        }

    }

    public static class SimpleBuilder {
        private final String topic;

        private Double value;

        SimpleBuilder(String topic) {
            this.topic = topic;
        }

        public AutopilotEvent build() {
            return new AutopilotEvent(topic, value);
        }

        public SimpleBuilder setValue(Double value) {
            this.value = value;
            return this;
        }

    }

}
