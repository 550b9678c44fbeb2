/*
 * Wraps an IntegerResourceLoader that holds TopicConfig messages and keeps no copies of them in
 * memory, so every read goes to the store. Adding a message saves it and then notifies each
 * registered MessageListener.
 */
package net.vallara.autopilot.core.data.model.message;

import app.autopilot.base.data.TopicConfig;
import app.engine.loader.IntegerResourceLoader;
import app.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class MessageCache {
    /**
     * Being a HashSet, it holds and notifies a listener added twice only once, and the
     * notification order is not defined.
     */
    private Set<MessageListener> listeners = new HashSet<>();
    private final IntegerResourceLoader store;

    MessageCache(IntegerResourceLoader store) {
        this.store = store;
    }

    void addListener(MessageListener listener) {
        listeners.add(listener);
    }

    void clearStore() {
        store.clear();
    }

    void removeMessages(List<TopicConfig> messages) {
        if (CollectionUtils.isEmpty(messages)) {
            return;
        }
        List<Integer> ids = new ArrayList<>();
        // Messages with a null id are skipped rather than passed on as null keys.
        for (TopicConfig message : messages) {
            Integer id = message.getId();
            if (id != null) {
                ids.add(id);
            }
        }
        store.removeKeys(ids);
    }

    /**
     * Loads the full store list on each call just to count it.
     */
    int countExcluding(List<TopicConfig> exclude) {
        return getExcluding(exclude).size();
    }

    List<TopicConfig> getExcluding(List<TopicConfig> exclude) {
        List<TopicConfig> messages = store.getAll();
        if (exclude != null) {
            // removeAll matches by TopicConfig.equals, drops every equal entry and changes the
            // list that store.getAll returned. A null exclude list returns everything.
            messages.removeAll(exclude);
        }
        return messages;
    }

    void addMessage(TopicConfig message) {
        // The save runs on the calling thread and finishes before any listener hears of the
        // message.
        store.save(Collections.singletonList(message));
        for (MessageListener listener : listeners) {
            listener.onMessageAdded(message);
        }
    }

    public interface MessageListener {
        void onMessageAdded(TopicConfig message);
    }
}
