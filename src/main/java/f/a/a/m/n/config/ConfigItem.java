/*
 * Describes one named config entry: a ContentType plus a list of Item values, each a single
 * string. ContentType turns the one-letter codes into four shared constants through fromString.
 * Any other code is logged and mapped to ERROR, so callers check for ERROR instead of catching an
 * exception. Items pass through CollectionUtils.copyList in the constructor, while name and type
 * are stored as given.
 */
package f.a.a.m.n.config;

import android.text.TextUtils;

import app.util.CollectionUtils;
import app.util.Logger;

import java.util.List;

public final class ConfigItem {
    private final ContentType type;
    private final String name;
    private final List<Item> items;

    public ConfigItem(String name, ContentType type, List<Item> items) {
        this.name = name;
        this.type = type;
        this.items = CollectionUtils.copyList(items);
    }

    public ContentType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public List<Item> getItems() {
        return items;
    }

    public static class ContentType {
        public static final ContentType STRING = new ContentType("a");
        public static final ContentType NUMBER = new ContentType("b");
        public static final ContentType BOOLEAN = new ContentType("c");
        public static final ContentType INTEGER = new ContentType("d");
        public static final ContentType ERROR = new ContentType("error");

        /**
         * Example: fromString("d") returns INTEGER, while fromString("x") and even
         * fromString("error") fall to default, log, and return ERROR. A Java switch on a null
         * String throws NullPointerException, so callers must pass a non-null value.
         */
        public static ContentType fromString(String value) {
            switch (value) {
                case "a":
                    return STRING;
                case "b":
                    return NUMBER;
                case "c":
                    return BOOLEAN;
                case "d":
                    return INTEGER;
                default:
                    Logger.wtf("err: unsupported content type '%s'.", value);
                    return ERROR;
            }
        }

        private final String value;

        public ContentType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }

            // Compared by value, so new ContentType("a") equals STRING. TextUtils.equals also lets
            // both values be null.
            return obj instanceof ContentType
                    && TextUtils.equals(value, ((ContentType) obj).value);
        }

        @Override
        public int hashCode() {
            // Needs a non-null value; equal objects share the same value string, so their hashes
            // agree with equals.
            return value.hashCode();
        }
    }

    public static final class Item {
        private final String value;

        public Item(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
