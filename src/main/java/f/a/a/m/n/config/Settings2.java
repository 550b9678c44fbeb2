/*
 * Models a settings tree: Settings2 maps a name to a Variant, a Variant maps names to Segments and
 * carries tags, and each Segment holds a weight, Placement rules and Sections. Sections map names
 * to SettingValue entries, each with a Mode and a list of TypedValue items keyed by Option. Mode
 * and Option compare by their string value, so they behave as map keys and in equals checks the
 * same way as their shared constants. Every map and list passed to a constructor here goes through
 * CollectionUtils.copyMap or copyList.
 */
package f.a.a.m.n.config;

import f.a.a.m.n.placement.Placement;
import app.util.CollectionUtils;

import java.util.List;
import java.util.Map;

public final class Settings2 {
    /**
     * Keyed by variant name; getEntries returns the map produced by copyMap, not the caller's map.
     */
    private final Map<String, Variant> entries;

    public Settings2(Map<String, Variant> entries) {
        this.entries = CollectionUtils.copyMap(entries);
    }

    public Map<String, Variant> getEntries() {
        return entries;
    }

    public static final class Segment {
        private final int weight;

        private final List<Placement> rules;

        /**
         * Stored as given; unlike rules, it does not go through a copy helper.
         */
        private final Sections sections;

        public Segment(String id, int weight, List<Placement> rules, Sections sections) {
            this.weight = weight;
            this.rules = CollectionUtils.copyList(rules);
            this.sections = sections;
        }

        public Sections getSections() {
            return sections;
        }

        public List<Placement> getRules() {
            return rules;
        }

        public int getWeight() {
            return weight;
        }
    }

    public static final class Sections {
        private final Map<String, SettingValue> sections;

        public Sections(Map<String, SettingValue> sections) {
            this.sections = CollectionUtils.copyMap(sections);
        }

        public Map<String, SettingValue> getSections() {
            return sections;
        }

        public static final class SettingValue {
            private final List<TypedValue<?>> values;

            private final Mode mode;

            public SettingValue(String id, Mode mode, List<TypedValue<?>> values) {
                this.mode = mode;
                this.values = CollectionUtils.copyList(values);
            }

            public Mode getMode() {
                return mode;
            }

            public List<TypedValue<?>> getValues() {
                return values;
            }

            /**
             * T is not checked against the key, so getValue returns whatever type the creator
             * chose; readers of a TypedValue<?> must cast.
             */
            public static class TypedValue<T> {
                private final Option key;

                private final T value;

                public TypedValue(Option key, T value) {
                    this.key = key;
                    this.value = value;
                }

                public Option getKey() {
                    return key;
                }

                public T getValue() {
                    return value;
                }
            }
        }

        public static final class Mode {
            public static final Mode MODE_A = new Mode("a");
            public static final Mode MODE_B = new Mode("b");

            private final String value;

            /**
             * Package-private, so only code in this package can make new Mode values; other code
             * uses MODE_A or MODE_B.
             */
            Mode(String value) {
                this.value = value;
            }

            @Override
            public boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }

                // Uses a getClass match rather than instanceof; since Mode is final the two give
                // the same answer.
                if (obj == null || getClass() != obj.getClass()) {
                    return false;
                }

                Mode mode = (Mode) obj;
                // Needs a non-null value on this side; for example new Mode("a") equals MODE_A.
                return value.equals(mode.value);
            }

            @Override
            public int hashCode() {
                return value.hashCode();
            }
        }

        public static final class Option {
            public static final Option OPTION_A = new Option("a");
            public static final Option OPTION_B = new Option("b");
            public static final Option OPTION_C = new Option("c");
            public static final Option OPTION_D = new Option("d");
            public static final Option OPTION_E = new Option("e");
            public static final Option OPTION_F = new Option("f");
            public static final Option OPTION_G = new Option("g");
            public static final Option OPTION_H = new Option("h");

            private final String value;

            /**
             * Package-private like Mode's, so code outside this package is limited to the eight
             * constants OPTION_A to OPTION_H.
             */
            Option(String value) {
                this.value = value;
            }

            public String getValue() {
                return value;
            }

            @Override
            public boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }

                if (obj == null || getClass() != obj.getClass()) {
                    return false;
                }

                Option option = (Option) obj;
                // Compares value strings, so any Option holding "c" matches OPTION_C; value must
                // be non-null here and in hashCode.
                return value.equals(option.value);
            }

            @Override
            public int hashCode() {
                return value.hashCode();
            }
        }
    }


    public static final class Variant {
        private final Map<String, Segment> segments;

        private final List<String> tags;


        public Variant(String id, Map<String, Segment> segments, List<String> tags) {
            this.segments = CollectionUtils.copyMap(segments);
            this.tags = CollectionUtils.copyList(tags);
        }

        public Map<String, Segment> getSegments() {
            return segments;
        }

        public List<String> getTags() {
            return tags;
        }
    }
}
