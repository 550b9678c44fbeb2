/*
 * Keeps Record entries in an in-memory KeyedCache in front of an EncoderLoader store. findConfig
 * checks memory first and fills it from the store on a miss. getAllConfigs merges the whole store
 * into memory once, and records already in memory keep precedence. update applies a RuleResponse
 * by dropping removed keys and then adding new records, changing memory at once and the store on a
 * background task.
 */
package net.vallara.autopilot.core.config.cache;

import android.text.TextUtils;

import app.autopilot.base.data.Record;
import app.engine.loader.EncoderLoader;
import app.util.TaskScheduler;
import net.vallara.autopilot.core.cache.KeyedCache;
import app.util.CollectionUtils;
import net.vallara.autopilot.module.base.feature.remote.sync.model.RuleResponse;

import java.util.List;
import java.util.Map;

public final class ConfigCache extends KeyedCache<Record>
{
    private final EncoderLoader configStore;

    /**
     * Set after the first full merge and never cleared here, so later store changes reach memory
     * only through update or findConfig.
     */
    private boolean loaded = false;

    ConfigCache(EncoderLoader configStore)
    {
        this.configStore = configStore;
    }

    private void cacheKeys(final List<String> keys)
    {
        if (CollectionUtils.isEmpty(keys))
        {
            return;
        }

        for (String name : keys)
        {
            remove(name);
        }

        // Memory is cleared before the background store removal runs, so lookups made after update
        // no longer see the removed entries in memory.
        TaskScheduler.runOnBackground(new Runnable()
        {
            @Override
            public void run()
            {
                configStore.removeKeys(keys);
                // A lookup before the store removal may have cached a removed entry again.
                for (String name : keys)
                {
                    remove(name);
                }
            }
        });
    }

    private Record getConfigCached(String key)
    {
        return get(key);
    }

    private void cacheConfigs(final List<Record> configs)
    {
        if (CollectionUtils.isEmpty(configs))
        {
            return;
        }

        for (Record config : configs)
        {
            put(config.getKey(), config);
        }

        TaskScheduler.runOnBackground(new Runnable()
        {
            @Override
            public void run()
            {
                configStore.save(configs);
            }
        });
    }

    List<Record> getAllConfigs()
    {
        if (!loaded)
        {
            // Keys already in memory are captured before the merge, so a record updated in memory
            // is not overwritten by an older copy from the store.
            Map<String, Record> memCache = copyMap();

            List<Record> allConfigs = configStore.getAll();
            for (Record config : allConfigs)
            {
                if (!memCache.containsKey(config.getKey()))
                {
                    put(config.getKey(), config);
                }
            }

            loaded = true;
        }

        return values();
    }

    Record findConfig(String key)
    {
        // A null or empty key returns null without touching memory or the store.
        if (TextUtils.isEmpty(key))
        {
            return null;
        }

        Record config = getConfigCached(key);
        if (config != null)
        {
            return config;
        }

        // A store miss caches nothing, so the next lookup for the same key asks the store again.
        config = configStore.fetch(key);
        if (config != null)
        {
            put(key, config);
        }

        return config;
    }

    public void update(RuleResponse updater)
    {
        // Removals are applied before additions. An empty or null list makes its step a no-op.
        cacheKeys(updater.getRemovedKeys());
        cacheConfigs(updater.getConfigs());
    }
}
