/*
 * Caches AliasList entries by name in a KeyedCache over a StringModelLoader. Lookups try memory,
 * then load from the loader and cache any hit. A rule result that carries aliases replaces the
 * whole in-memory set and saves the list to the loader on a background task.
 */
package net.vallara.autopilot.core.data.model.event;

import android.text.TextUtils;

import app.autopilot.base.data.AliasList;
import app.engine.loader.StringModelLoader;
import app.util.Logger;
import app.util.TaskScheduler;
import net.vallara.autopilot.core.cache.KeyedCache;
import app.util.CollectionUtils;
import net.vallara.autopilot.module.base.feature.rule.result.model.RuleResponse;

import java.util.List;

public final class EventCache extends KeyedCache<AliasList> {
    private final StringModelLoader source;

    EventCache(StringModelLoader source) {
        this.source = source;
    }

    private AliasList lookup(String name) {
        return get(name);
    }

    /**
     * A miss is reported through Logger.wtf with the name, and the caller still gets null.
     */
    private static AliasList requireEvent(String name, AliasList event) {
        if (event == null) {
            Logger.wtf("logAppEvent error: app event '%s' is not found.", name);
            return null;
        }
        return event;
    }

    AliasList getEvent(String name) {
        // Null or empty names return null without logging.
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        AliasList event = lookup(name);
        if (event == null) {
            event = source.load(name);
            // A failed load is not cached, so each later request for that name tries the loader
            // again.
            if (event != null) {
                put(name, event);
            }
        }
        return requireEvent(name, event);
    }

    public void refresh(RuleResponse result) {
        final List<AliasList> aliases = result.getAliases();
        if (CollectionUtils.isEmpty(aliases)) {
            return;
        }
        // Clearing first drops names that are absent from the new list. A null or empty list
        // returned above, leaving memory as it was. If two aliases share a name, the later one
        // wins.
        clear();
        for (AliasList alias : aliases) {
            put(alias.getName(), alias);
        }

        TaskScheduler.runOnBackground(new Runnable() {
            @Override
            public void run() {
                source.save(aliases);
            }
        });
    }
}
