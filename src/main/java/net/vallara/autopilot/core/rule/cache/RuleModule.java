/*
 * Serves getRule through a RuleCache created in onCreate over the RequestLoader module, and passes
 * each rule-sync result into that cache.
 */
package net.vallara.autopilot.core.rule.cache;

import app.autopilot.base.data.KeyList;
import app.engine.loader.RequestLoader;
import net.vallara.autopilot.module.base.feature.remote.sync.ResultListener;
import net.vallara.autopilot.module.base.feature.remote.sync.model.RuleResponse;

/**
 * 规则管理模块。
 */
public final class RuleModule extends RuleProvider implements ResultListener
{
    /**
     * Unset until onCreate finds a RequestLoader, so getRule and onRuleUpdate need a successful
     * onCreate first.
     */
    private RuleCache cache;

    @Override
    public void onRuleUpdate(RuleResponse updater)
    {
        cache.update(updater);
    }

    @Override
    public boolean onCreate()
    {
        RequestLoader loader = getModule(RequestLoader.class);
        if (loader == null)
        {
            return false;
        }

        cache = new RuleCache(loader);

        return true;
    }

    @Override
    public KeyList getRule(String eventName)
    {
        return cache.findRule(eventName);
    }
}
