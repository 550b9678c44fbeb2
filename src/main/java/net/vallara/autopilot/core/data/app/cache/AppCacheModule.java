/*
 * Exposes AppCache as a RecordStore and a ResultListener. Record lookups, saves and name refreshes
 * pass straight to the cache, and each rule result refreshes the names it lists. onCreate must
 * return true before any other method runs, because each of them uses the cache it builds.
 */
package net.vallara.autopilot.core.data.app.cache;

import app.autopilot.base.data.SourceRecord;
import app.engine.registry.StringTransformRegistry;
import net.vallara.autopilot.module.base.component.config.record.RecordStore;
import net.vallara.autopilot.module.base.feature.rule.result.ResultListener;
import net.vallara.autopilot.module.base.feature.rule.result.model.RuleResponse;

import java.util.List;

public final class AppCacheModule extends RecordStore implements ResultListener {
    private AppCache cache;

    @Override
    public void applyPayload(RuleResponse result) {
        cache.handleSync(result);
    }

    @Override
    public void onSetup() {
        // Clears only the in-memory entries; the store is left as it is.
        cache.reset();
    }

    @Override
    public boolean onCreate() {
        // Without a StringTransformRegistry module the method reports failure and no cache is
        // built.
        StringTransformRegistry module = getModule(StringTransformRegistry.class);
        if (module == null) {
            return false;
        }
        cache = new AppCache(module);
        return true;
    }

    @Override
    public void saveNames(List<String> names) {
        cache.refresh(names);
    }

    @Override
    public List<SourceRecord> getRecords() {
        return cache.loadAll();
    }

    @Override
    public SourceRecord findRecord(String name) {
        return cache.getApp(name);
    }

    @Override
    public void saveRecords(List<SourceRecord> records) {
        cache.saveApps(records);
    }
}
