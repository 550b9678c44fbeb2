/*
 * Fixes seven tokens used to tag option values; the private constructor of this final class makes
 * them the only instances, and since TypeToken defines no equals, each matches only itself, not
 * the TypeToken constant for the same class.
 */
package app.engine.task;

import app.engine.model.KeyedGroup;
import app.engine.model.NamedSet;

public final class TypeConstants<T> extends TypeToken<T> {
    public static final TypeConstants<Integer> INTEGER_TYPE2 = new TypeConstants<>(Integer.class);
    public static final TypeConstants<Double> DOUBLE_TYPE2 = new TypeConstants<>(Double.class);
    public static final TypeConstants<Long> LONG_TYPE2 = new TypeConstants<>(Long.class);
    public static final TypeConstants<Boolean> BOOLEAN_TYPE2 = new TypeConstants<>(Boolean.class);
    public static final TypeConstants<String> STRING_TYPE2 = new TypeConstants<>(String.class);
    public static final TypeConstants<NamedSet> NAMED_SET_TYPE2 = new TypeConstants<>(NamedSet.class);
    public static final TypeConstants<KeyedGroup> KEYED_GROUP_TYPE2 = new TypeConstants<>(KeyedGroup.class);

    private TypeConstants(Class<T> clazz) {
        super(clazz);
    }
}
