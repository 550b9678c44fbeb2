/*
 * Implements EventModel over an EventCache and, as a ResultListener, hands rule results to that
 * cache to replace its aliases. onCreate must succeed first, since it builds the cache from the
 * StringModelLoader module and returns false when that module is missing.
 */
package net.vallara.autopilot.core.data.model.event;

import app.autopilot.base.data.AliasList;
import app.engine.loader.StringModelLoader;
import net.vallara.autopilot.module.base.feature.rule.result.ResultListener;
import net.vallara.autopilot.module.base.feature.rule.result.model.RuleResponse;

public final class EventModule extends EventModel implements ResultListener {
    private EventCache cache;

    @Override
    public void applyPayload(RuleResponse result) {
        cache.refresh(result);
    }

    @Override
    public boolean onCreate() {
        StringModelLoader module = getModule(StringModelLoader.class);
        if (module == null) {
            return false;
        }
        cache = new EventCache(module);
        return true;
    }

    @Override
    public AliasList getEvent(String name) {
        return cache.getEvent(name);
    }
}
