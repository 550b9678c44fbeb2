package net.vallara.autopilot.facade;

import java.util.Set;

/**
 * Obtained from ApSdk.getStrategy, which returns null before initialization or when no config
 * builder service is present. Each setter returns the editor for chaining, and commit applies the
 * changes.
 */
public interface StrategyHandle {

    /**
     * Strategy editor.
     * <p>
     * Tag Editor is an interface used to modify the strategy.
     *
     * @see StrategyHandle
     */
    interface StrategyEditor {
        /**
         * Sets a topic's group.
         *
         * @param group the tag group name
         */
        StrategyEditor setGroup(final String group);

        /**
         * Sets a topic's name.
         *
         * @param name the tag name.
         */
        StrategyEditor setName(final String name);

        /**
         * Sets a topic's label.
         *
         * @param label the tag label.
         */
        StrategyEditor setLabel(final String label);

        /**
         * Sets a topic's run value.
         *
         * @param value the run value.
         */
        StrategyEditor setEnabled(final boolean value);

        /**
         * Sets a topic's tag (single).
         *
         * @param tag the tag value.
         */
        StrategyEditor setTag(final String tag);

        /**
         * Sets topic's tag(multiple)
         *
         * @param name of the config item.
         * @param tags values of current setting tags.
         */
        StrategyEditor setTags(final String name, final Set<String> tags);

        /**
         * Apply the strategy modification.
         */

        void commit();
    }

    /**
     * Edit tag editor.
     *
     * @return the current tag editor.
     */
    StrategyEditor edit();
}
