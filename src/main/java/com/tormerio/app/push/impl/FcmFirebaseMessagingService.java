/*
 * Receives Firebase Cloud Messaging callbacks and forwards each to the PushDispatcher singleton.
 * An incoming message is flattened into a Bundle of its data entries, delivery metadata and
 * optional notification text, wrapped in an Intent and passed to handleMessage, while deletion
 * notices and refreshed tokens are forwarded directly.
 */
package com.tormerio.app.push.impl;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FcmFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage == null) {
            return;
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        int mapSize = remoteMessage.getData().size();
        if (mapSize > 0) {
            Map<String, String> data = remoteMessage.getData();
            for (String key : data.keySet()) {
                bundle.putString(key, data.get(key));
            }
        }

        // Data entries are copied first, so these fixed keys overwrite any data key of the same
        // name; a data key "platform" ends up as "Android".
        bundle.putLong("google.sent_time", remoteMessage.getSentTime());
        bundle.putInt("google.ttl", remoteMessage.getTtl());
        bundle.putString("from", remoteMessage.getFrom());
        bundle.putString("google.message_id", remoteMessage.getMessageId());
        bundle.putString("platform", "Android");

        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // Title and Body are set only when the message carries a notification payload; data-only
        // messages arrive without them.
        if (notification != null) {
            bundle.putString("Title", notification.getTitle());
            bundle.putString("Body", notification.getBody());
        }
        intent.putExtras(bundle);
        PushDispatcher.getInstance().handleMessage(intent);
    }

    @Override
    public void onDeletedMessages() {
        PushDispatcher.getInstance().handleDeletedMessages();
    }

    @Override
    public void onNewToken(String refreshedToken) {
        // Null or empty tokens are dropped, so neither the dispatcher nor AppsFlyer receives them.
        if(!TextUtils.isEmpty(refreshedToken)) {
            // Tokens are stored with a prefix naming their push provider
            String token = "fcm:" + refreshedToken;
            PushDispatcher.getInstance().updateToken(token);

            // AppsFlyer receives the same "fcm:"-prefixed string, not the raw token.
            if(PushDispatcher.isUninstallTrackingEnabled()) {
                AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);
            }
        }
    }
}
