/*
 * A name, held as the Holder value, with its list of alias names passed through
 * CollectionUtils.safeList.
 */
package app.autopilot.base.data;

import java.util.List;

import app.autopilot.base.Holder;
import app.util.CollectionUtils;

public final class AliasList extends Holder<String> {
    private final List<String> names;

    public AliasList(String name, List<String> names) {
        super(name);
        this.names = CollectionUtils.safeList(names);
    }

    public String getName() {
        return getValue();
    }

    public List<String> getItems() {
        return names;
    }
}
