// Stand-in for Firebase Cloud Messaging's message (com.google.firebase:firebase-messaging), which
// no reachable registry serves. Built with RemoteMessage.Builder, since no server sends any.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;
    private final long sentTime;
    private final int ttl;
    private final String from;
    private final String messageId;
    private final Notification notification;

    private RemoteMessage(Builder b) {
        data = Collections.unmodifiableMap(new HashMap<>(b.data));
        sentTime = b.sentTime;
        ttl = b.ttl;
        from = b.from;
        messageId = b.messageId;
        notification = b.notificationTitle == null && b.notificationBody == null
                ? null : new Notification(b.notificationTitle, b.notificationBody);
    }

    public Map<String, String> getData() {
        return data;
    }

    public long getSentTime() {
        return sentTime;
    }

    public int getTtl() {
        return ttl;
    }

    public String getFrom() {
        return from;
    }

    public String getMessageId() {
        return messageId;
    }

    /** Null when the message carries no notification payload. */
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }

    public static class Builder {
        private final Map<String, String> data = new HashMap<>();
        private long sentTime;
        private int ttl;
        private final String from;
        private String messageId;
        private String notificationTitle;
        private String notificationBody;

        /**
         * Here the argument becomes getFrom; the real Builder takes the destination and rejects an
         * empty one.
         */
        public Builder(String from) {
            this.from = from;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public Builder setMessageId(String messageId) {
            this.messageId = messageId;
            return this;
        }

        public Builder setTtl(int ttl) {
            this.ttl = ttl;
            return this;
        }

        public Builder setSentTime(long sentTime) {
            // Neither this setter nor setNotification exists in the real Builder, where the sent
            // time and notification come from the server.
            this.sentTime = sentTime;
            return this;
        }

        public Builder setNotification(String title, String body) {
            this.notificationTitle = title;
            this.notificationBody = body;
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(this);
        }
    }
}
