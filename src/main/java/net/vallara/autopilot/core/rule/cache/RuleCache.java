/*
 * Holds KeyList rules in memory in front of a RequestLoader store. findRule fills memory lazily on
 * a miss, and update changes it. update first drops the response's removed keys and then stores
 * its rules; memory changes at once and the store on a background task.
 */
package net.vallara.autopilot.core.rule.cache;

import android.text.TextUtils;

import app.autopilot.base.data.KeyList;
import app.engine.loader.RequestLoader;
import app.util.TaskScheduler;
import net.vallara.autopilot.core.cache.KeyedCache;
import app.util.CollectionUtils;
import net.vallara.autopilot.module.base.feature.remote.sync.model.RuleResponse;

import java.util.List;

public final class RuleCache extends KeyedCache<KeyList>
{
    private final RequestLoader ruleStore;

    RuleCache(RequestLoader ruleStore)
    {
        this.ruleStore = ruleStore;
    }

    private void cacheNames(RuleResponse result)
    {
        final List<String> names = result.getRemovedKeys();
        if (CollectionUtils.isEmpty(names))
        {
            return;
        }

        // Each removed key leaves memory immediately; the store is brought in line afterwards on a
        // background task.
        for (String name : names)
        {
            remove(name);
        }

        TaskScheduler.runOnBackground(new Runnable()
        {
            @Override
            public void run()
            {
                ruleStore.removeKeys(names);
            }
        });
    }

    private KeyList getCached(String key)
    {
        return get(key);
    }

    private void cacheRuleList(RuleResponse result)
    {
        final List<KeyList> rules = result.getRules();
        if (CollectionUtils.isEmpty(rules))
        {
            return;
        }

        // Rules are put in memory before the background save, so findRule sees them as soon as
        // update returns.
        for (KeyList event : rules)
        {
            put(event.getKey(), event);
        }

        TaskScheduler.runOnBackground(new Runnable()
        {
            @Override
            public void run()
            {
                ruleStore.save(rules);
            }
        });
    }

    KeyList findRule(String key)
    {
        // A null or empty key returns null without any lookup.
        if (TextUtils.isEmpty(key))
        {
            return null;
        }

        KeyList event = getCached(key);
        if (event != null)
        {
            return event;
        }

        // A store miss caches nothing, so the store is asked again on the next lookup.
        event = ruleStore.fetch(key);
        if (event != null)
        {
            put(key, event);
        }

        return event;
    }

    public void update(RuleResponse updater)
    {
        cacheNames(updater);
        cacheRuleList(updater);
    }
}
