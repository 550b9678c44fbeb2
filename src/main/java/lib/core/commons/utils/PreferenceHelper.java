/*
 * Adds factories that return the subclass type on top of PreferenceStore's get and put methods.
 * The default factories open the application context's default preferences, so a helper built from
 * any context and one from getDefault share the same file.
 */
package lib.core.commons.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.tormerio.app.framework.HSApplication;

import common.app.core.prefs.PreferenceStore;

/**
 * The framework's name for the store over the app's default preferences, where the framework
 * keeps its own values, or over a named preferences file.
 */
public class PreferenceHelper extends PreferenceStore {

    private PreferenceHelper(SharedPreferences preferences) {
        super(preferences);
    }

    public static PreferenceHelper create(Context context) {
        // The default file belongs to the package, so going through the application context gives
        // the same store whichever context is passed.
        return new PreferenceHelper(PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()));
    }

    /**
     * A store of its own: the private preferences file of that name.
     */
    public static PreferenceHelper create(Context context, String name) {
        return new PreferenceHelper(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    /**
     * Needs the application context, which HSApplication sets in attachBaseContext.
     */
    public static PreferenceHelper getDefault() {
        return create(HSApplication.getAppContext());
    }
}
