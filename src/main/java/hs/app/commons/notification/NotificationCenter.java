/*
 * Keeps a static map from notification name to a copy-on-write list of observers, shared across
 * threads. Subscribing creates a name's list on first use. Sending walks that list synchronously,
 * and removal scans every list, so one call unsubscribes an observer from all names.
 */
package hs.app.commons.notification;

import hs.app.commons.data.NotificationData;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's one in-process notification center: observers subscribe by name, and a sent
 * notification reaches each observer of that name on the sender's thread.
 */
public class NotificationCenter {
    /**
     * A name's list stays in the map after its last observer leaves; an empty list simply makes
     * sending a no-op.
     */
    private static final Map<String, List<NotificationObserver>> observers = new ConcurrentHashMap<>();

    /**
     * An observer is added once per name, however often it subscribes.
     */
    public static void addObserver(String name, NotificationObserver observer) {
        List<NotificationObserver> list = observers.get(name);
        if (list == null) {
            // putIfAbsent followed by a re-read means two threads subscribing to a new name both
            // end up adding to the one list that won.
            observers.putIfAbsent(name, new CopyOnWriteArrayList<NotificationObserver>());
            list = observers.get(name);
        }
        ((CopyOnWriteArrayList<NotificationObserver>) list).addIfAbsent(observer);
    }

    /**
     * Removes the observer from every name it subscribed to.
     */
    public static void removeObserver(NotificationObserver observer) {
        for (List<NotificationObserver> list : observers.values()) {
            list.remove(observer);
        }
    }

    public static void sendNotification(String name) {
        sendNotification(name, null);
    }

    public static void sendNotification(String name, NotificationData data) {
        List<NotificationObserver> list = observers.get(name);
        if (list == null) {
            return;
        }
        // The copy-on-write list iterates over a snapshot, so an observer may unsubscribe here.
        for (NotificationObserver observer : list) {
            observer.onReceive(name, data);
        }
    }
}
