package net.vallara.autopilot.core.cache.model.item;

import app.autopilot.base.data.TextEntry;
import app.engine.registry.StringResourceRegistry;
import net.vallara.autopilot.module.base.internal.component.common.BaseModule;
import net.vallara.autopilot.module.base.internal.component.sync.ResultListener;
import net.vallara.autopilot.module.base.internal.component.sync.response.RuleResponse;

import java.util.List;

/**
 *  The ItemCacheModel class is a module class for the cache of {@link TextEntry}.
 **/
public final class ItemCacheModel extends BaseModule implements ResultListener {

    /**
     * Null until onCreate returns true. Every method below dereferences it without a check, so
     * none may run before a successful onCreate.
     */
    private ItemCache itemCache;

    /**
     *  Delete the invalid items.
     *
     *  @param response The {@link RuleResponse} from the server.
     *
     *  @see ItemCache#removeItems(RuleResponse)
     **/
    @Override
    public void onResponse(RuleResponse response) {
        // Drops the response's deleted ids from memory now and from the source in the background.
        itemCache.removeItems(response);
    }

    /**
     *  Clear all items.
     *
     *  @see ItemCache#clearMemory()
     **/
    @Override
    public void release() {
        // Only memory is cleared; stored entries stay and are fetched again on demand.
        itemCache.clearMemory();
    }

    /**
     *  Initialize the cache.
     *
     *  @return True if the initialization succeeds, false if the source module is missing.
     **/
    @Override
    public boolean onCreate() {
        // The string registry module must already be registered; without it creation fails and
        // itemCache stays null.
        StringResourceRegistry source = getModule(StringResourceRegistry.class);
        if(source == null) {
            return false;
        }
        itemCache = new ItemCache(source);
        return true;
    }

    /**
     *  Get the text entry for the given value.
     *
     *  @param value The indentifier of the wanted text entry.
     *
     *  @return The T-typed matched item, or {@code null} if the cache and source can't match.
     *
     *  @see ItemCache#getItem(String)
     **/
    @Override
    public TextEntry getItem(String value) {
        // An empty value returns null without touching the cache or the source.
        return itemCache.getItem(value);
    }

    /**
     *  Batch get some text entries for the given values.
     *
     *  @param values A list of indentifiers of the wanted items.
     *
     *  @return The List object with matched T-typed items in it, empty if the cache and source can't match.
     *
     *  @see ItemCache#getItems(List)
     **/
    @Override
    public List<TextEntry> getItems(List<String> values) {
        // The result follows hits-then-source order, not the order of values.
        return itemCache.getItems(values);
    }

    /**
     *  Put a T-typed item into the caches for later use.
     *
     *  @param item The prepared item.
     *
     *  @see ItemCache#putItem(TextEntry)
     **/
    @Override
    public void putItem(TextEntry item) {
        itemCache.putItem(item);
    }

}
