/*
 * Bundles a topic name, a ValueKind and its values. The constructor wraps the given list in a
 * ValueList once, and the getters hand out those same objects.
 */
package net.vallara.autopilot.base.data.topic.x;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public class TopicData<T> {
    private final String name;
    private final ValueList<T> values;
    private final ValueKind kind;

    public TopicData(final String name, final List<T> resources, final ValueKind kind) {
        this.name = name;
        values = new ValueList<>(resources);
        this.kind = kind;
    }

    public String getName() {
        return name;
    }

    public ValueKind getKind() {
        return kind;
    }

    public ValueList<T> getValues() {
        return values;
    }

}
