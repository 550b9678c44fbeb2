/*
 * One shared instance forwards each push callback, unchanged, to the static handlers of
 * PushManagerImpl. isUninstallTrackingEnabled is static and reads the consent state fresh from
 * GdprManager on every call.
 */
package com.tormerio.app.push.impl;

import android.content.Intent;

import com.tormerio.app.framework.GdprManager;

/**
 * Hands what the push service delivers (messages, deleted-message reports, tokens) to the
 * framework's push part, PushManagerImpl.
 */
public class PushDispatcher {
    private static final PushDispatcher INSTANCE = new PushDispatcher();

    private PushDispatcher() {
    }

    public static PushDispatcher getInstance() {
        return INSTANCE;
    }

    /**
     * The push token goes to AppsFlyer for uninstall tracking only with GDPR consent, as AppsFlyer
     * tracking itself does.
     */
    public static boolean isUninstallTrackingEnabled() {
        // UNKNOWN and DECLINED both answer false, so tracking stays off until consent is stored.
        return GdprManager.getGdprState() == GdprManager.GdprState.ACCEPTED;
    }

    public void handleMessage(Intent intent) {
        PushManagerImpl.onMessageReceived(intent);
    }

    public void handleDeletedMessages() {
        PushManagerImpl.onDeletedMessages();
    }

    public void updateToken(String token) {
        PushManagerImpl.onTokenUpdated(token);
    }
}
