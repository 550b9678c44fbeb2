// Stand-in for Firebase Cloud Messaging's service base (com.google.firebase:firebase-messaging),
// which no reachable registry serves. Nothing delivers messages here: the app's subclass is
// called directly, as the messaging library would call it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onDeletedMessages() {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null here, while the real service's onBind returns a binder.
        return null;
    }
}
