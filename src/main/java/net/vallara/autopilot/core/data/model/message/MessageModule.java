/*
 * Implements MessageModel by passing every call unchanged to a MessageCache. onCreate builds that
 * cache from the IntegerResourceLoader module and returns false when the module is missing, in
 * which case no cache exists. The other methods rely on onCreate having succeeded.
 */
package net.vallara.autopilot.core.data.model.message;

import app.autopilot.base.data.TopicConfig;
import app.engine.loader.IntegerResourceLoader;

import java.util.List;

public final class MessageModule extends MessageModel {
    private MessageCache cache;

    @Override
    public boolean onCreate() {
        IntegerResourceLoader module = getModule(IntegerResourceLoader.class);
        if (module == null) {
            return false;
        }
        cache = new MessageCache(module);
        return true;
    }

    @Override
    public void addListener(MessageCache.MessageListener listener) {
        cache.addListener(listener);
    }

    @Override
    public void clearStore() {
        cache.clearStore();
    }

    @Override
    public void removeMessages(List<TopicConfig> messages) {
        cache.removeMessages(messages);
    }

    @Override
    public int countExcluding(List<TopicConfig> exclude) {
        return cache.countExcluding(exclude);
    }

    @Override
    public List<TopicConfig> getExcluding(List<TopicConfig> exclude) {
        return cache.getExcluding(exclude);
    }

    @Override
    public void addMessage(TopicConfig message) {
        cache.addMessage(message);
    }
}
