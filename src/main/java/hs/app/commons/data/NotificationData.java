/*
 * Keeps the Bundle by reference, so changes a sender makes to it after sending are seen by later
 * readers.
 */
package hs.app.commons.data;

import android.os.Bundle;

/**
 * The payload that NotificationCenter hands to its observers with a notification name. A
 * notification sent by name alone carries none, and observers receive null.
 */
public class NotificationData {
    private final Bundle extras;

    public NotificationData(Bundle extras) {
        this.extras = extras;
    }

    public Bundle getExtras() {
        return extras;
    }
}
