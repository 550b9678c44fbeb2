/*
 * A key, held as the Holder value, with the list of strings stored for it after
 * CollectionUtils.safeList.
 */
package app.autopilot.base.data;

import java.util.List;

import app.autopilot.base.Holder;
import app.util.CollectionUtils;

public final class KeyList extends Holder<String> {
    private final List<String> values;

    public KeyList(String key, List<String> values) {
        super(key);
        this.values = CollectionUtils.safeList(values);
    }

    public List<String> getValues() {
        return values;
    }

    public String getKey() {
        return getValue();
    }
}
