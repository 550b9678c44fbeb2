package com.tormerio.app.push.impl;

/**
 * The framework's push part, prepared by HSApplication in the main process. Messages and tokens
 * reach it through PushDispatcher.
 */
public class PushManagerImpl {

    public static void init() {
    }
}
