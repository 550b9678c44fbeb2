package net.vallara.autopilot.core.def.config.builder;

import app.engine.model.StringKey;

import java.util.Set;

/**
 * ConfigBuilder defines actions that can be executed on ConfigBuilderBase
 */

public interface ConfigBuilder {
    /**
     * With topic's name
     * @param name name of topic
     * @return {@link ConfigBuilder}
     */
    ConfigBuilder withName(String name);

    /**
     * With topic's prefix
     * @param prefix prefix of topic
     * @return {@link ConfigBuilder}
     */
    ConfigBuilder withPrefix(String prefix);

    /**
     * With topic's suffix
     * @param suffix suffix of topic
     * @return {@link ConfigBuilder}
     */
    ConfigBuilder withSuffix(String suffix);

    /**
     * With a single tag
     * @param tag tag
     * @return {@link ConfigBuilder}
     */
    ConfigBuilder withTag(String tag);

    /**
     * With tags
     * @param one topic's tag
     * @param more other tags
     * @return {@link ConfigBuilder}
     */
    ConfigBuilder withTags(String one, Set<String> more);

    /**
     * With a source key
     * @param source source key
     * @return {@link ConfigBuilder}
     */
    ConfigBuilder withSource(StringKey source);

    /**
     * Whether this builder is empty
     * @return true if is empty
     */
    boolean isEmpty();
}
