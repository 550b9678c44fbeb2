package f.a.a.m.n.request;

import android.text.TextUtils;

/**
 * Equality is by string value, so new Kind("a") equals KIND_A. value must be non-null for
 * hashCode.
 */
public class Kind {
    public static final Kind KIND_A = new Kind("a");
    public static final Kind KIND_B = new Kind("b");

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
