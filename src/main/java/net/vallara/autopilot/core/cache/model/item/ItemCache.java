package net.vallara.autopilot.core.cache.model.item;

import android.text.TextUtils;

import app.autopilot.base.data.TextEntry;
import app.engine.registry.StringResourceRegistry;
import app.util.TaskScheduler;
import net.vallara.autopilot.core.cache.KeyedCache;
import app.util.CollectionUtils;
import net.vallara.autopilot.module.base.internal.component.sync.response.RuleResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *  The ItemCache class is a cache for items used by {@link ItemCacheModel}.
 *  Cache misses are looked up in the source.
 **/
final class ItemCache extends KeyedCache<TextEntry> {

    /**
     * Items are keyed by getTopicId(), both when fetched and when put.
     */
    private final StringResourceRegistry source;
    ItemCache(StringResourceRegistry source) {
        this.source = source;
    }

    private TextEntry getCachedItem(String value) {
        return get(value);
    }

    /**
     * Only the in-memory cache is emptied; the source keeps its entries, and they are fetched
     * again on the next miss.
     */
    void clearMemory() {
        clear();
    }

    /**
     *  Get the item for the given value.
     *
     *  @param value The indentifier of the wanted item.
     *
     *  @return The Item-typed matched item, or {@code null} if the cache and source can't match.
     **/
    TextEntry getItem(String value) {
        if(TextUtils.isEmpty(value)) {
            return null;
        }
        // The single lookup takes the batch path, so a miss is fetched and cached the same way as
        // in getItems.
        List<TextEntry> result = getItems(Collections.singletonList(value));
        if(result.size() > 0) {
            return result.get(0);
        }
        return null;
    }

    /**
     *  Batch get the items for the given values.
     *
     *  @param values The indentifiers of the wanted items.
     *
     *  @return The List object with matched item in it, empty if the cache and source can't match.
     **/
    List<TextEntry> getItems(List<String> values) {
        List<TextEntry> result = new ArrayList<>();
        if(CollectionUtils.isEmpty(values)) {
            return result;
        }
        // Misses are collected so the source is queried once for all of them.
        List<String> missValues = new ArrayList<>();
        for(String value : values) {
            TextEntry item = getCachedItem(value);
            if(item == null) {
                missValues.add(value);
            } else {
                result.add(item);
            }
        }
        // When every value hits the cache, the source is not queried.
        if(missValues.size() <= 0) {
            return result;
        }
        // Cached hits come first, then source items in the order the source returns them. For
        // values [a, b, c] with only b cached, the result is b followed by the source items for a
        // and c. Requested values the source lacks are simply absent.
        List<TextEntry> sourceItems = source.fetchAll(missValues);
        for(TextEntry item : sourceItems) {
            // Source items are cached under their own getTopicId(), not under the requested value.
            put(item.getTopicId(), item);
        }
        result.addAll(sourceItems);
        return result;
    }

    /**
     *  Remove stale items.
     *
     *  @param response The {@link RuleResponse} from server.
     **/
    public void removeItems(RuleResponse response) {
        // The response's deleted ids are used as item keys. The background task reads the same
        // list.
        final List<String> values = response.getDeletedIds();
        if(CollectionUtils.isEmpty(values)) {
            return;
        }
        for(String value : values) {
            remove(value);
        }
        TaskScheduler.runOnBackground(new Runnable() {
            @Override
            public void run() {
                source.removeKeys(values);
            }
        });
    }

    /**
     *  Put an item into the cache
     *
     *  @param item The item to put.
     **/
    void putItem(TextEntry item) {
        if(item == null) {
            return;
        }
        // The null check comes first, because a null item would otherwise reach put and the
        // source.
        putItems(Collections.singletonList(item));
    }

    /**
     *  Put a list of items into the cache.
     *
     *  @param items The item to put.
     **/
    void putItems(final List<TextEntry> items) {
        if(CollectionUtils.isEmpty(items)) {
            return;
        }
        for(TextEntry item : items) {
            // The cache is updated on the calling thread; the source is saved later on a
            // background thread that reads the same items list.
            put(item.getTopicId(), item);
        }
        TaskScheduler.runOnBackground(new Runnable() {
            @Override
            public void run() {
                source.save(items);
            }
        });
    }

}
