/*
 * Declares read access to named options, screen sizes in px and dp, and channel info; Option is
 * the entry type, holding a name, a value and the TypeConstants that tag the value.
 */
package app.engine.model;

import app.engine.task.TypeConstants;

import java.util.Map;

public interface OptionsReader {
    Integer getScreenWidthPx();
    NamedSet getChannelInfo();
    <T> T getOption(String key, TypeConstants<T> type);
    Map<String, Option> getOptions();
    Integer getScreenHeightPx();
    Integer getScreenWidthDp();
    Integer getScreenHeightDp();

    public static class Option<T> {
        private final String name;
        private final T value;
        private final TypeConstants<T> type;

        public Option(String name, T value, TypeConstants<T> type) {
            this.name = name;
            this.value = value;
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public TypeConstants<T> getType() {
            return type;
        }

        public T getValue() {
            return value;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) return false;
            // Only values are compared, so Options with different names or types but equal values
            // count as equal, and hashCode below follows the same value.
            return obj instanceof Option && this.value.equals(((Option) obj).value);
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }
    }
}
