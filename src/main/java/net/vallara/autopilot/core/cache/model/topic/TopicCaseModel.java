package net.vallara.autopilot.core.cache.model.topic;

import app.autopilot.base.data.Placement;
import app.engine.registry.StringDecoderRegistry;
import app.util.Logger;
import net.vallara.autopilot.core.cache.TopicCache;
import app.util.CollectionUtils;
import net.vallara.autopilot.module.base.config.PlacementBuilder;
import net.vallara.autopilot.module.base.internal.component.remote.RemoteModule;
import net.vallara.autopilot.module.base.internal.component.sync.response.RuleResponse;

import java.util.ArrayList;
import java.util.List;

/**
 *  The TopicCaseModel class is the module class for the caches for placement.
 **/
public final class TopicCaseModel extends RemoteModule {

    /**
     * Null until onCreate returns true. release, onResponse and getTopicCase dereference it
     * unchecked.
     */
    private TopicCache cache;

    /**
     *  Release the cache.
     *
     *  @see TopicCache#clear()
     **/
    @Override
    public void release() {
        cache.clear();
    }

    /**
     *  Initialize the cache.
     *
     *  @return True if the initialization succeeds, false if the source module is missing.
     **/
    @Override
    public boolean onCreate() {
        // This registry serves as the TopicCache source for fetch, save and removeKeys.
        StringDecoderRegistry source = getModule(StringDecoderRegistry.class);
        if(source == null) {
            return false;
        }
        cache = new TopicCache(source);
        return true;
    }

    /**
     *  Sync relative topics with the server response.
     *
     *  @param response The topics from server.
     *
     *  @see RuleResponse
     **/
    @Override
    public void onResponse(RuleResponse response) {
        // Either list being non-empty runs both steps, and each step returns early on its own
        // empty list. Deletions run before updates, so an id that is both deleted and updated ends
        // up stored.
        if(!CollectionUtils.isEmpty(response.getDeletedIds()) || !CollectionUtils.isEmpty(response.getUpdatedTopics())) {
            fetchTopics(response.getDeletedIds());
            storeTopics(response.getUpdatedTopics());
        }
    }

    /**
     * Removes the ids from the cache now and from the source in the background.
     */
    private void fetchTopics(List<String> ids) {
        if(CollectionUtils.isEmpty(ids)) {
            return;
        }
        cache.removeTopics(ids);
    }

    /**
     *  Get the topic for the given name.
     *
     *  @param topicId The indentifier of the wanted topic.
     *
     *  @return The Topic-typed matched topic, or {@code null} if there isn't any record in caches or source.
     **/
     @Override
    public Placement getTopicCase(String topicId) {
        // An empty id gives null. A default topic is logged as unexpected but still returned.
        Placement result = cache.getTopic(topicId);
        if(result != null && result.isDefault()) {
            Logger.wtf("RemoteTopicCaseModel shouldn't get a default topicCase!");
        }
        return result;
    }

    // Keeps the configs of an already cached topic when storing its updated version.
    private void storeTopics(List<Placement> topics) {
        if(CollectionUtils.isEmpty(topics)) {
            return;
        }
        List<Placement> newTopics = new ArrayList<>();
        for(Placement placement : topics) {
            // Only placements that are not default are stored; default ones in the response are
            // dropped.
            if(!placement.isDefault()) {
                // On a cache miss this reads the source, so the old configs may come from storage
                // as well.
                Placement oldTopic = cache.getTopic(placement.getId());
                if(oldTopic != null) {
                    PlacementBuilder builder = new PlacementBuilder(placement);
                    builder.addConfigs(oldTopic.getConfigs());
                    placement = builder.build();
                }
                newTopics.add(placement);
            }
        }
        cache.putTopics(newTopics);
    }

}
