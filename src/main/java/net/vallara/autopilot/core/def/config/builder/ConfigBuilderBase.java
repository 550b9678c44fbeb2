package net.vallara.autopilot.core.def.config.builder;

import app.autopilot.base.ServiceModule;

/**
 * ConfigBuilderBase
 */

public abstract class ConfigBuilderBase extends ServiceModule {
    /**
     * Get an instance of relevant {@link ConfigBuilder}
     * @return {@link ConfigBuilder}
     */
    public abstract ConfigBuilder getBuilder();
}
