/*
 * Pairs a name with a read-only view of a tag set; two instances are equal when both the name and
 * the tags match.
 */
package app.engine.model;

import android.text.TextUtils;

import java.util.Collections;
import java.util.Set;

public final class NamedSet {
    private final String name;
    private final Set<String> tags;

    public NamedSet(String name, Set<String> tags) {
        this.name = name;
        // unmodifiableSet wraps rather than copies, so later changes to the caller's set still
        // show through getTags.
        this.tags = Collections.unmodifiableSet(tags);
    }

    public Set<String> getTags() {
        return tags;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        return obj instanceof NamedSet && TextUtils.equals(this.name, ((NamedSet) obj).name)
                && tags.equals(((NamedSet) obj).tags);
    }

    @Override
    public int hashCode() {
        return name.hashCode() + tags.hashCode();
    }
}
