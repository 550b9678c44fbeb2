/*
 * Pairs a type parameter with its Class object so typed getters can name the expected value type.
 * The protected constructor limits new tokens to the constants here and to subclasses, and with no
 * equals override tokens compare by identity: INTEGER_TYPE and TypeConstants.INTEGER_TYPE2 both
 * hold Integer.class yet are not equal.
 */
package app.engine.task;

import app.autopilot.base.data.TopicConfig;
import f.a.a.m.n.config.ConfigGroup;
import f.a.a.m.n.config.Report;
import f.a.a.m.n.config.Targeting;
import app.engine.model.KeyedGroup;
import app.engine.model.NamedSet;
import app.engine.model.OptionsStore;
import app.engine.model.StringKey;

public class TypeToken<T> {
    public static final TypeToken<Integer> INTEGER_TYPE = new TypeToken<>(Integer.class);
    public static final TypeToken<Double> DOUBLE_TYPE = new TypeToken<>(Double.class);
    public static final TypeToken<Long> LONG_TYPE = new TypeToken<>(Long.class);
    public static final TypeToken<Boolean> BOOLEAN_TYPE = new TypeToken<>(Boolean.class);
    public static final TypeToken<String> STRING_TYPE = new TypeToken<>(String.class);
    public static final TypeToken<NamedSet> NAMED_SET_TYPE = new TypeToken<>(NamedSet.class);
    public static final TypeToken<OptionsStore> OPTIONS_STORE_TYPE = new TypeToken<>(OptionsStore.class);
    public static final TypeToken<TopicConfig> TOPIC_CONFIG_TYPE = new TypeToken<>(TopicConfig.class);
    public static final TypeToken<KeyedGroup> KEYED_GROUP_TYPE = new TypeToken<>(KeyedGroup.class);
    public static final TypeToken<ConfigGroup> CONFIG_GROUP_TYPE = new TypeToken<>(ConfigGroup.class);
    public static final TypeToken<StringKey> STRING_KEY_TYPE = new TypeToken<>(StringKey.class);
    public static final TypeToken<Report> REPORT_TYPE = new TypeToken<>(Report.class);
    public static final TypeToken<Targeting> TARGETING_TYPE = new TypeToken<>(Targeting.class);
    /**
     * Final and set once, so each token names a single class for its whole lifetime; getClazz
     * exposes it.
     */
    private final Class<T> clazz;

    protected TypeToken(Class<T> clazz) {
        this.clazz = clazz;
    }

    public Class<T> getClazz() {
        return clazz;
    }
}
