/*
 * Wraps a list with CollectionUtils.unmodifiableList and offers indexed reads and a count.
 */
package net.vallara.autopilot.base.data.topic.x;

import app.util.CollectionUtils;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public final class ValueList<T> {
    private final List<T> items;

    public ValueList(final List<T> items) {
        this.items = CollectionUtils.unmodifiableList(items);
    }

    /**
     * An index outside 0 to count() - 1 throws IndexOutOfBoundsException, as List.get does.
     */
    public T getItem(final int index) {
        return items.get(index);
    }

    public List<T> getItems() {
        return items;
    }

    public int count() {
        return items.size();
    }

}
