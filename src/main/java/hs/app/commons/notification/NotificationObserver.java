/*
 * Callback that NotificationCenter invokes synchronously on the sending thread.
 */
package hs.app.commons.notification;

import hs.app.commons.data.NotificationData;

public interface NotificationObserver {
    void onReceive(String name, NotificationData data);
}
