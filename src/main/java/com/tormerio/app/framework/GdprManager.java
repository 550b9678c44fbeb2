/*
 * The state is not kept in memory as the source of truth: getGdprState reads the preferences on
 * every call, and lastState only remembers what listeners were last told. init registers a
 * preference listener, so each write to the key runs onStoredStateChanged. That method compares
 * the stored state with lastState and notifies listeners outside the lock. Listeners added before
 * or after init get later changes alike, but none is told the state current when it subscribed.
 */
package com.tormerio.app.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The user's GDPR consent state. It is stored in the app's default preferences under
 * GDPR_STATE_KEY as the state's name and reads as UNKNOWN until a state is stored there. Once
 * init() has run, every change of the stored state is told to the listeners.
 */
public class GdprManager {

    public enum GdprState {
        UNKNOWN,
        ACCEPTED,
        DECLINED
    }

    public interface GdprStateListener {
        void onGdprStateChanged(GdprState oldState, GdprState newState);
    }

    /**
     * Any code writing this key in the default preferences changes the state. The value must be an
     * exact enum name, for example "ACCEPTED".
     */
    static final String GDPR_STATE_KEY = "hs.app.gdpr.state";

    /**
     * The EU and EEA countries and the United Kingdom, where GDPR consent is asked for.
     */
    private static final Set<String> GDPR_COUNTRIES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
            "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS",
            "LI", "NO", "GB"));

    /**
     * Copy-on-write, so a listener added while others are being told does not disturb the loop,
     * which sees the list as it was when it began.
     */
    private static final List<GdprStateListener> listeners = new CopyOnWriteArrayList<>();
    private static SharedPreferences preferences;
    /**
     * Starts at UNKNOWN, the same answer readState gives when nothing is stored.
     */
    private static GdprState lastState = GdprState.UNKNOWN;

    /**
     * Kept in a field because SharedPreferences holds its listeners only weakly.
     */
    private static final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    if (GDPR_STATE_KEY.equals(key)) {
                        onStoredStateChanged();
                    }
                }
            };

    /**
     * Watches the stored state of the current application; HSApplication calls it in onCreate.
     */
    public static synchronized void init() {
        // A repeated init drops the old registration before taking the preferences of the current
        // context, so the listener is never registered twice.
        if (preferences != null) {
            preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
        }
        preferences = PreferenceManager.getDefaultSharedPreferences(HSApplication.getAppContext());
        // The baseline is read before registering, so the state found at this point is never
        // reported as a change.
        lastState = readState(preferences);
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    public static GdprState getGdprState() {
        Context context = HSApplication.getAppContext();
        // Before the application context exists this answers UNKNOWN instead of failing.
        if (context == null) {
            return GdprState.UNKNOWN;
        }
        return readState(PreferenceManager.getDefaultSharedPreferences(context));
    }

    /**
     * Whether GDPR applies to the user, judged by the country of the device's locale.
     */
    public static boolean isGdprUser() {
        // Only the locale counts: a device set to country "FR" is a GDPR user wherever it is. A
        // locale without a country gives "" and false.
        return GDPR_COUNTRIES.contains(Locale.getDefault().getCountry().toUpperCase(Locale.US));
    }

    public static void addGdprStateListener(GdprStateListener listener) {
        listeners.add(listener);
    }

    private static void onStoredStateChanged() {
        GdprState oldState;
        GdprState newState;
        synchronized (GdprManager.class) {
            oldState = lastState;
            newState = readState(preferences);
            // Writes that leave the same state, or swap one unknown name for another, notify no
            // one.
            if (newState == oldState) {
                return;
            }
            lastState = newState;
        }
        // Listeners run outside the lock, on the thread that delivered the preference callback, so
        // a listener can call back into GdprManager without waiting on it.
        for (GdprStateListener listener : listeners) {
            listener.onGdprStateChanged(oldState, newState);
        }
    }

    /**
     * A stored name that is no state reads as UNKNOWN.
     */
    private static GdprState readState(SharedPreferences prefs) {
        // Names are matched case-sensitively, so "accepted" reads as UNKNOWN.
        String name = prefs.getString(GDPR_STATE_KEY, null);
        if (name != null) {
            for (GdprState state : GdprState.values()) {
                if (state.name().equals(name)) {
                    return state;
                }
            }
        }
        return GdprState.UNKNOWN;
    }
}
