package net.vallara.autopilot.core.data.model.topic;

import app.autopilot.base.data.Placement;
import app.engine.loader.ResourceLoader;
import app.util.Logger;
import net.vallara.autopilot.core.cache.TopicCache;
import app.util.CollectionUtils;
import net.vallara.autopilot.module.base.feature.rule.result.ResultListener;
import net.vallara.autopilot.module.base.feature.rule.result.model.RuleResponse;

import java.util.ArrayList;
import java.util.List;

public final class TopicCaseModule extends TopicCaseModel implements ResultListener {
    private TopicCache cache;

    /**
     * Drops the listed topic names from the cache. An empty list does nothing.
     */
    private void preloadTopics(List<String> removals) {
        if (CollectionUtils.isEmpty(removals)) {
            return;
        }
        cache.removeTopics(removals);
    }

    /**
     * Only default placements are cached, and the others in the payload are never added.
     */
    private void cacheDefaultTopics(List<Placement> topics) {
        if (CollectionUtils.isEmpty(topics)) {
            return;
        }
        List<Placement> defaults = new ArrayList<>();
        for (Placement topic : topics) {
            if (topic.isDefault()) {
                defaults.add(topic);
            }
        }
        cache.putTopics(defaults);
    }

    @Override
    public void applyPayload(RuleResponse result) {
        // Removals run before puts, so a name that is both removed and sent as a default
        // placement ends up cached.
        preloadTopics(result.getNames());
        cacheDefaultTopics(result.getPlacements());
    }

    @Override
    public boolean onCreate() {
        ResourceLoader module = getModule(ResourceLoader.class);
        if (module == null) {
            return false;
        }
        cache = new TopicCache(module);
        return true;
    }

    /**
     * A non-default entry is logged but still returned, and a null entry is passed through.
     */
    @Override
    public Placement getTopicCase(String topicName) {
        Placement entry = cache.getTopic(topicName);
        if (entry != null && !entry.isDefault()) {
            Logger.wtf("DefaultTopicCaseModel should get a default topicCase!");
        }
        return entry;
    }
}
