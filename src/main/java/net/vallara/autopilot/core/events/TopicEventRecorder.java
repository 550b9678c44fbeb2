/*
 * Converts each app event into a TopicConfig and adds it to the message store that uploads read
 * from. A topic event carries one rule with the topic and its stored case id; an event without a
 * topic carries one rule per stored case. Nothing is recorded until both the message and the case
 * modules are registered.
 */
package net.vallara.autopilot.core.events;

import android.text.TextUtils;

import app.autopilot.base.data.Placement;
import app.engine.registry.StringDecoderRegistry;
import f.a.a.m.n.request.Kind;
import f.a.a.m.n.request.RequestKey;

import net.vallara.autopilot.core.data.model.message.MessageModel;
import net.vallara.autopilot.core.topic.TopicConfigBuilder;
import net.vallara.autopilot.module.base.feature.topic.event.AppEvent;
import net.vallara.autopilot.module.base.feature.topic.event.EventRecorder;
import net.vallara.autopilot.module.base.player.SessionController;

/**
 * Turns an app event into the event record that is kept for upload: a topic event names the
 * topic and its stored case; an event without a topic is an app event that names every stored
 * case. The id of the session it was logged in goes with it.
 */
public final class TopicEventRecorder extends EventRecorder {

    @Override
    public void record(AppEvent event) {
        MessageModel messages = getService(MessageModel.class);
        StringDecoderRegistry cases = getModule(StringDecoderRegistry.class);
        if (messages == null || cases == null) {
            return;
        }
        TopicConfigBuilder builder;
        // Null and empty topic ids both count as app events.
        if (TextUtils.isEmpty(event.getTopicId())) {
            builder = new TopicConfigBuilder(event.getName(), Kind.APP);
            for (Placement placement : cases.getAll()) {
                builder.addRule(new RequestKey(placement.getId(), placement.getCaseId(), null));
            }
        } else {
            builder = new TopicConfigBuilder(event.getName(), Kind.TOPIC);
            Placement placement = cases.fetch(event.getTopicId());
            // A topic with no stored case is still recorded, with an empty case id.
            builder.addRule(new RequestKey(event.getTopicId(), placement != null ? placement.getCaseId() : "", null));
        }
        builder.setWeight(event.getValue());
        builder.setSessionId(event.getSessionId());
        // The account id is always empty; the timestamp is filled in at build.
        builder.setAccountId("");
        messages.addMessage(builder.build());
    }

    @Override
    public String currentSessionId() {
        SessionController session = getService(SessionController.class);
        // Null when no session controller is registered.
        return session != null ? session.getSessionId() : null;
    }
}
