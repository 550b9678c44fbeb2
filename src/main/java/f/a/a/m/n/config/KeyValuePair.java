/*
 * Immutable pair of two strings; the constructor takes the key first, then the value.
 */
package f.a.a.m.n.config;

public class KeyValuePair {
    private final String value;
    private final String key;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }
}
