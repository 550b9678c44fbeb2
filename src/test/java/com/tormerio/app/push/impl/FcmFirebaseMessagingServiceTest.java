/*
 * Checks that the messaging service turns an incoming message into a bundle that PushManagerImpl
 * keeps as its last message, and how it handles new tokens. A token is prefixed, stored and passed
 * to AppsFlyer only once the stored GDPR state is ACCEPTED. Robolectric builds the service, and
 * the test calls its callbacks directly.
 */
package com.tormerio.app.push.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.preference.PreferenceManager;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.RemoteMessage;
import com.tormerio.app.framework.HSApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FcmFirebaseMessagingServiceTest {

    private HSApplication app;
    private FcmFirebaseMessagingService service;

    @Before
    public void setUp() {
        app = (HSApplication) RuntimeEnvironment.getApplication();
        // create() runs the service's onCreate, so it is set up as a running service would be.
        service = Robolectric.buildService(FcmFirebaseMessagingService.class).create().get();
        // The AppsFlyer singleton outlives each test, so its uninstall token is cleared first for
        // the null check below to depend on this test alone.
        AppsFlyerLib.getInstance().updateServerUninstallToken(app, null);
    }

    @Test
    public void messageDataAndMetadataReachThePushPart() {
        service.onMessageReceived(new RemoteMessage.Builder("sender-1")
                .addData("alarm", "07:30")
                .addData("Title", "from data")
                .addData("from", "spoofed")
                .setMessageId("m-1")
                .setTtl(600)
                .setSentTime(1234L)
                .build());

        Bundle extras = PushManagerImpl.getLastMessage().getExtras();
        // The message's data entries are copied into the extras under their own keys.
        assertEquals("07:30", extras.getString("alarm"));
        // Without a notification payload the data's Title stays; the metadata replaces "from".
        assertEquals("from data", extras.getString("Title"));
        // The sender from the message metadata overwrites the "from" value that came in the data.
        assertEquals("sender-1", extras.getString("from"));
        // The message id, TTL and sent time are added under google.* keys with their original
        // types (string, int and long).
        assertEquals("m-1", extras.getString("google.message_id"));
        assertEquals(600, extras.getInt("google.ttl"));
        assertEquals(1234L, extras.getLong("google.sent_time"));
        // The service adds the platform itself; the message carries no such value.
        assertEquals("Android", extras.getString("platform"));

        service.onMessageReceived(new RemoteMessage.Builder("sender-1")
                .addData("Title", "from data")
                .setNotification("Wake up", "It is 07:30")
                .build());
        // With a notification payload, its title replaces the data's Title and its body fills
        // Body.
        extras = PushManagerImpl.getLastMessage().getExtras();
        assertEquals("Wake up", extras.getString("Title"));
        assertEquals("It is 07:30", extras.getString("Body"));
    }

    @Test
    public void newTokenIsStoredAndReachesAppsFlyerOnlyWithConsent() {
        service.onNewToken("token-1");
        // The token is stored with an "fcm:" prefix, both in PushManagerImpl and in the default
        // preferences.
        assertEquals("fcm:token-1", PushManagerImpl.getToken());
        assertEquals("fcm:token-1", PreferenceManager.getDefaultSharedPreferences(app)
                .getString("hs.app.push.token", null));
        // No GDPR state is stored yet, so the token is kept from AppsFlyer.
        assertNull(AppsFlyerLib.getInstance().getUninstallToken());

        // The stored GDPR state is read when the token arrives, so storing ACCEPTED just before
        // token-2 is enough for AppsFlyer to get it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("hs.app.gdpr.state", "ACCEPTED").commit();
        service.onNewToken("token-2");
        assertEquals("fcm:token-2", PushManagerImpl.getToken());
        assertEquals("fcm:token-2", AppsFlyerLib.getInstance().getUninstallToken());

        // An empty token changes nothing.
        service.onNewToken("");
        // The empty token leaves the previous one in place.
        assertEquals("fcm:token-2", PushManagerImpl.getToken());
    }
}
