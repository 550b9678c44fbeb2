/*
 * Named type tag with value equality: instances compare by name string, and the public constants
 * are predefined names.
 */
package app.autopilot.base.data;

import android.text.TextUtils;

public class ProviderType {
    private final String name;

    public ProviderType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof ProviderType)) {
            return false;
        }
        ProviderType ptype = (ProviderType) obj;
        // TextUtils.equals lets two null names match, and any new ProviderType with the same
        // string equals the constant.
        return TextUtils.equals(name, ptype.name);
    }

    @Override
    public int hashCode() {
        // The name must be non-null here, though equals accepts null.
        return name.hashCode();
    }

    private static final String B = "b";
    private static final String C = "c";
    private static final String D = "d";
    private static final String F = "f";
    private static final String G = "g";
    private static final String H = "h";
    private static final String I = "i";

    /**
     * Each constant's identity is its string, not its field name; compare with equals, since a
     * separately built instance is a different object.
     */
    public static final ProviderType TYPE_B = new ProviderType(B);
    public static final ProviderType TYPE_C = new ProviderType(C);
    public static final ProviderType TYPE_D = new ProviderType(D);
    public static final ProviderType TYPE_E = new ProviderType(F);
    public static final ProviderType TYPE_F = new ProviderType(G);
    public static final ProviderType TYPE_G = new ProviderType(H);
    public static final ProviderType TYPE_H = new ProviderType(I);
}
