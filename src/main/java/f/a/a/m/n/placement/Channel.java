/*
 * Names a Placement's channel together with its Origin; all three constants use Origin.DEFAULT.
 */
package f.a.a.m.n.placement;

import android.text.TextUtils;

/**
 * Placement的渠道类型.
 */
public class Channel {
    public static final Channel LIFE_TIME = new Channel(Origin.DEFAULT, "a");
    public static final Channel LOCAL_LIFE_TIME = new Channel(Origin.DEFAULT, "b");
    public static final Channel CHANNEL_ERROR = new Channel(Origin.DEFAULT, "error");

    private final String name;

    private final Origin origin;

    public Channel(Origin origin, String name) {
        this.name = name;
        this.origin = origin;
    }

    public String getName() {
        return name;
    }


    public Origin getOrigin() {
        return origin;
    }

    /**
     * Needs a non-null origin; true for any channel whose origin value equals that of DEFAULT.
     */
    public boolean isDefaultOrigin() {
        return getOrigin().equals(Origin.DEFAULT);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        // Only name is compared, so two channels with the same name but different origins are
        // equal; hashCode also uses name alone, which must be non-null.
        return obj instanceof Channel &&
                TextUtils.equals(name, ((Channel) obj).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
