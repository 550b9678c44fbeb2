package f.a.a.m.n.request;

import android.text.TextUtils;

/**
 * Equality is by string value, so new Kind("a") equals APP. value must be non-null for
 * hashCode.
 */
public class Kind {
    public static final Kind APP = new Kind("a");
    public static final Kind TOPIC = new Kind("b");

    private final String value;

    public Kind(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        return obj instanceof Kind &&
                TextUtils.equals(value, ((Kind) obj).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
