package net.vallara.autopilot.core.cache;

import android.text.TextUtils;

import app.autopilot.base.DataRepository;
import app.autopilot.base.data.Placement;
import app.util.TaskScheduler;
import app.util.CollectionUtils;

import java.util.List;

/**
 *  The TopicCache class is a cache for topics used by {@link net.vallara.autopilot.core.cache.model.topic.TopicCaseModel}.
 *  Cache misses are looked up in the source.
 **/
public final class TopicCache extends KeyedCache<Placement> {

    /**
     * Only items read from or put through this cache are held in memory; on a miss the source is
     * queried.
     */
    private final DataRepository<String, Placement> source;

    /**
     *  Construct with the source for missing cache hit.
     *
     *  @param source The source queried on cache misses.
     **/
    public TopicCache(DataRepository<String, Placement> source) {
        this.source = source;
    }

    /**
     *  Get a cached topic for the id.
     *
     *  @param id The indentifier of the wanted topic.
     *
     *  @return The Topic-typed matched topic, or {@code null} if there isn't any record in caches.
     **/
    private Placement getCachedTopic(String id) {
        return get(id);
    }

    /**
     *  Clear all the caches.
     **/
    @Override
    public void clear() {
        super.clear();
    }

    /**
     *  Batch delete in caches and sources. The source is updated in the background.
     **/
    public void removeTopics(final List<String> ids) {
        // A null or empty list touches neither the cache nor the source.
        if(!CollectionUtils.isNotEmpty(ids)) {
            return;
        }
        // Entries leave the cache at once. The source is updated later on a background thread that
        // reads the same ids list, so the caller must not change it afterwards.
        for(final String id : ids) {
            remove(id);
        }
        TaskScheduler.runOnBackground(new Runnable() {
            @Override
            public void run() {
                source.removeKeys(ids);
            }
        });
    }

    /**
     *  Get a topic item for the given topic identifier.
     *
     *  @param topicId The indentifier of the wanted topic.
     *
     *  @return The Topic-typed matched topic, or {@code null} if the cached and source hits all missed.
     **/
    public Placement getTopic(String topicId) {
        if(TextUtils.isEmpty(topicId)) {
            return null;
        }
        Placement result = getCachedTopic(topicId);
        if(result == null) {
            // On a miss the fetch runs on the calling thread. A source hit is cached, a source
            // miss is not, so repeated misses query the source every time.
            result = source.fetch(topicId);
            if(result != null) {
                put(topicId, result);
            }
        }
        return result;

    }

    /**
     *  Batch insert the topics into the cache, and save them to the source in the background.
     *
     *  @param topics The topic item to put.
     **/
    public void putTopics(final List<Placement> topics) {
        if(!CollectionUtils.isNotEmpty(topics)) {
            return;
        }
        for(Placement placement : topics) {
            // A placement with an empty id stays out of the cache but is still saved to the source
            // below.
            put(placement.getId(), placement);
        }
        // The background save reads the caller's topics list, so the caller must leave it
        // unchanged.
        TaskScheduler.runOnBackground(new Runnable() {
            @Override
            public void run() {
                source.save(topics);
            }
        });
    }
}
