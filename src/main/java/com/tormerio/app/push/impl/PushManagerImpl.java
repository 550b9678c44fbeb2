/*
 * Only the token outlives the process; the last message lives in a static field and is lost on
 * restart. Each new message replaces the one before it, and getLastMessage hands back that same
 * Intent object.
 */
package com.tormerio.app.push.impl;

import android.content.Intent;

import lib.core.commons.utils.PreferenceHelper;

/**
 * The framework's push part, prepared by HSApplication in the main process. Messages and tokens
 * reach it through PushDispatcher: it keeps the last message, and the token in the app's default
 * preferences.
 */
public class PushManagerImpl {
    static final String TOKEN_KEY = "hs.app.push.token";

    private static Intent lastMessage;

    public static void init() {
    }

    /**
     * Synchronized like getLastMessage, so a reader on another thread sees the latest intent.
     */
    static synchronized void onMessageReceived(Intent intent) {
        lastMessage = intent;
    }

    /**
     * The push service dropped messages that were not delivered; nothing in the app fetches them
     * again.
     */
    static void onDeletedMessages() {
    }

    static void onTokenUpdated(String token) {
        // Each update overwrites the stored token, so getToken returns the latest one received.
        PreferenceHelper.getDefault().putString(TOKEN_KEY, token);
    }

    /**
     * Null until a message arrives in this process.
     */
    public static synchronized Intent getLastMessage() {
        return lastMessage;
    }

    /**
     * "" until a token is received.
     */
    public static String getToken() {
        return PreferenceHelper.getDefault().getString(TOKEN_KEY, "");
    }
}
