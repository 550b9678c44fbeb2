/*
 * Declares the message operations that MessageModule provides: registering listeners, clearing the
 * store, removing given messages, counting and listing messages other than given ones, and adding
 * one message.
 */
package net.vallara.autopilot.core.data.model.message;

import app.autopilot.base.ServiceModule;
import app.autopilot.base.data.TopicConfig;

import java.util.List;

public abstract class MessageModel extends ServiceModule {
    public abstract void addListener(MessageCache.MessageListener listener);

    public abstract void clearStore();

    public abstract void removeMessages(List<TopicConfig> messages);

    public abstract int countExcluding(List<TopicConfig> exclude);

    public abstract List<TopicConfig> getExcluding(List<TopicConfig> exclude);

    public abstract void addMessage(TopicConfig message);
}
