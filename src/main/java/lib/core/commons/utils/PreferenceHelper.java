package lib.core.commons.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.tormerio.app.framework.HSApplication;

import common.app.core.prefs.PreferenceStore;

/**
 * The framework's name for the store over the app's default preferences, where the framework
 * keeps its own values.
 */
public class PreferenceHelper extends PreferenceStore {

    private PreferenceHelper(Context context) {
        super(PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()));
    }

    public static PreferenceHelper create(Context context) {
        return new PreferenceHelper(context);
    }

    /**
     * Needs the application context, which HSApplication sets in attachBaseContext.
     */
    public static PreferenceHelper getDefault() {
        return new PreferenceHelper(HSApplication.getAppContext());
    }
}
