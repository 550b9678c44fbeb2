package f.a.a.m.n.placement;

import android.text.TextUtils;

/**
 * 区分placement的类型.
 */
public class Status {
    /**
     * Compared by value, so new Status("a") equals ABTEST. hashCode requires a non-null value.
     */
    public static final Status ABTEST = new Status("a");
    public static final Status RULE = new Status("b");
    public static final Status TEXT_RTOT = new Status("c");
    /**
     * A rule case, the type ConfigJsonCodec.parseCaseType gives any name it does not know.
     */
    public static final Status DEFAULT = RULE;

    private final String value;

    public Status(String value) {
        this.value = value;
    }


    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        return obj instanceof Status &&
                TextUtils.equals(value, ((Status) obj).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
