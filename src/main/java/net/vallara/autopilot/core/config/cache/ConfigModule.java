/*
 * Answers ConfigProvider lookups from a ConfigCache built in onCreate over the EncoderLoader
 * module, and passes each rule-sync result to that cache.
 */
package net.vallara.autopilot.core.config.cache;

import app.autopilot.base.data.Record;
import app.engine.loader.EncoderLoader;
import net.vallara.autopilot.module.base.feature.local.config.ConfigProvider;
import net.vallara.autopilot.module.base.feature.remote.sync.ResultListener;
import net.vallara.autopilot.module.base.feature.remote.sync.model.RuleResponse;

import java.util.List;

/**
 * 配置管理模块。
 */
public final class ConfigModule extends ConfigProvider implements ResultListener
{
    /**
     * Stays null until onCreate succeeds, so every other method depends on onCreate having run
     * first and returned true.
     */
    private ConfigCache cache;

    @Override
    public void onRuleUpdate(RuleResponse result)
    {
        cache.update(result);
    }

    @Override
    public boolean onCreate()
    {
        EncoderLoader loader = getModule(EncoderLoader.class);
        // Returning false when no EncoderLoader module is available leaves cache unset.
        if (loader == null)
        {
            return false;
        }

        cache = new ConfigCache(loader);

        return true;
    }

    @Override
    public List<Record> getAllConfigs()
    {
        return cache.getAllConfigs();
    }

    @Override
    public Record getConfig(String eventName)
    {
        return cache.findConfig(eventName);
    }
}
