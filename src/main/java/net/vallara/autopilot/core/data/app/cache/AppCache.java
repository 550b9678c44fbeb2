/*
 * Keeps SourceRecord entries in a KeyedCache keyed by record key, backed by a
 * StringTransformRegistry store. Reads check memory first, fall back to the store, and cache what
 * it returns. Writes and removals change memory on the calling thread, then reach the store on a
 * background task through TaskScheduler, so memory sees a change before the store does.
 */
package net.vallara.autopilot.core.data.app.cache;

import android.text.TextUtils;

import app.autopilot.base.data.SourceRecord;
import app.engine.registry.StringTransformRegistry;
import app.util.TaskScheduler;
import net.vallara.autopilot.core.cache.KeyedCache;
import app.util.CollectionUtils;
import net.vallara.autopilot.module.base.feature.rule.result.model.RuleResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class AppCache extends KeyedCache<SourceRecord> {
    private final StringTransformRegistry source;

    AppCache(StringTransformRegistry source) {
        this.source = source;
    }

    private SourceRecord findCached(String name) {
        return get(name);
    }

    void reset() {
        clear();
    }

    /**
     * Entries leave memory at once, but the store removal runs later on a background thread. They
     * leave memory again after it, as a lookup in between may have cached the stored record anew.
     */
    void refresh(final List<String> names) {
        for (String name : names) {
            remove(name);
        }
        TaskScheduler.runOnBackground(new Runnable() {
            @Override
            public void run() {
                source.removeKeys(names);
                for (String name : names) {
                    remove(name);
                }
            }
        });
    }

    /**
     * The snapshot is taken before the store is read, so a key already in memory keeps its cached
     * record and store records only fill gaps. If the store returns one key twice, the later
     * record replaces the earlier. The result is the cache's values, not the store's list.
     */
    List<SourceRecord> loadAll() {
        Map<String, SourceRecord> copy = copyMap();
        for (SourceRecord record : source.getAll()) {
            if (!copy.containsKey(record.getKey())) {
                put(record.getKey(), record);
            }
        }
        return values();
    }

    SourceRecord getApp(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        // Goes through the batch path, so a miss is fetched and cached as well; only the first
        // element of the result is used.
        List<SourceRecord> records = getApps(Collections.singletonList(name));
        if (records.size() > 0) {
            return records.get(0);
        }
        return null;
    }

    // Cached records are returned first; the rest are fetched from the store and cached.
    List<SourceRecord> getApps(List<String> names) {
        List<SourceRecord> hit = new ArrayList<>();
        List<String> missed = new ArrayList<>();
        for (String name : names) {
            SourceRecord cached = findCached(name);
            if (cached != null) {
                hit.add(cached);
            } else {
                missed.add(name);
            }
        }
        // fetchAll is called even when every name hit, with an empty list. Hits come first in the
        // order of names, then fetched records in the store's order, and names the store lacks are
        // left out. For example, with names [a, b, c] and only b cached, the result is b followed
        // by whatever the store returns for a and c.
        List<SourceRecord> fetched = source.fetchAll(missed);
        for (SourceRecord record : fetched) {
            put(record.getKey(), record);
        }
        hit.addAll(fetched);
        return hit;
    }

    public void handleSync(RuleResponse result) {
        List<String> names = result.getNames();
        // A null or empty list returns here, so no background removal is scheduled.
        if (CollectionUtils.isEmpty(names)) {
            return;
        }
        refresh(names);
    }

    void saveApps(final List<SourceRecord> apps) {
        if (CollectionUtils.isEmpty(apps)) {
            return;
        }
        for (SourceRecord record : apps) {
            // Nulls are skipped for memory, but the whole list, nulls included, is still handed to
            // source.save below.
            if (record == null) {
                continue;
            }
            put(record.getKey(), record);
        }
        TaskScheduler.runOnBackground(new Runnable() {
            @Override
            public void run() {
                source.save(apps);
            }
        });
    }
}
