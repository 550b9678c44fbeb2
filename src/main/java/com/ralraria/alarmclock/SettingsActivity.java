/*
 * Settings screen for clock display and auto-lock options, built on the framework
 * PreferenceActivity with an AppCompat delegate so it can show a toolbar. onCreate inflates the
 * layout through the delegate and loads the preference tree from XML. Each onResume reloads the
 * AlarmSettings static fields and binds every preference to them, and the change listeners write
 * new values straight into those fields. onPause persists the fields and asks the home-screen
 * widget to refresh, so the widget picks up any edit made on this screen. Page views and toggle
 * clicks are reported to analytics.
 */
package com.ralraria.alarmclock;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.ralraria.alarmclock.analytics.AnalyticsReporter;
import com.ralraria.alarmclock.analytics.AutopilotManager;
import com.ralraria.alarmclock.settingwidgets.AlarmSettings;

public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
    /**
     * Set to this in onCreate and used for loading and saving settings and as the dialog's
     * context.
     */
    private Context activityContext;
    /**
     * Created lazily by getDelegate; the lifecycle overrides below forward to it so AppCompat
     * features work on this non-AppCompat activity.
     */
    private androidx.appcompat.app.AppCompatDelegate delegate;

    private void updateWidget(Context context) {
        // Runs after settings are saved in onPause so the widget redraws with the new values.
        new Alarm4Widget().scheduleInstantUpdate(context);
    }

    private androidx.appcompat.app.AppCompatDelegate getDelegate() {
        if (this.delegate == null) {
            this.delegate = androidx.appcompat.app.AppCompatDelegate.create(this, null);
        }
        return this.delegate;
    }

    /**
     * Runs on every resume, so the checkboxes and summaries always reflect the settings just
     * loaded from storage rather than stale in-memory values.
     */
    private void bindPreferences() {
        // Must run before the fields are read below, or the checkboxes would show defaults.
        AlarmSettings.loadClockSettings(this.activityContext);
        CheckBoxPreference showSecondsPreference = (CheckBoxPreference) findPreference("show_secends");
        showSecondsPreference.setChecked(AlarmSettings.showSeconds);
        showSecondsPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                AutopilotManager.getInstance().logEventToAllTopics("show_seconds_click");
                // Changes are only held in the static field here; they reach storage when onPause
                // calls saveClockSettings. Returning true lets the preference accept the new
                // state.
                AlarmSettings.showSeconds = (boolean) newValue;
                return true;
            }
        });
        CheckBoxPreference showWeekdayPreference = (CheckBoxPreference) findPreference("show_weekday");
        showWeekdayPreference.setChecked(AlarmSettings.showWeekday);
        showWeekdayPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                AutopilotManager.getInstance().logEventToAllTopics("show_weekday_click");
                AlarmSettings.showWeekday = (boolean) newValue;
                return true;
            }
        });
        CheckBoxPreference hourModePreference = (CheckBoxPreference) findPreference("hour_mode");
        hourModePreference.setChecked(AlarmSettings.hourMode);
        hourModePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                AutopilotManager.getInstance().logEventToAllTopics("24hour_click");
                AlarmSettings.hourMode = (boolean) newValue;
                return true;
            }
        });
        final ListPreference batteryModePreference = (ListPreference) findPreference("battery_mode");
        // Shows the label of the entry stored in the preference until the user picks a new one.
        batteryModePreference.setSummary(batteryModePreference.getEntry());
        batteryModePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String minutes = (String) newValue;
                // The entry value is a minute count as a string, for example "5" gives batteryMode
                // 5 and the summary "After 5 minutes", while "0" gives 0 and "Never".
                AlarmSettings.batteryMode = Integer.parseInt(minutes);
                String summary = minutes.equals("0") ? "Never" : "After " + minutes + " minutes";
                // The warning appears only while batteryNeverAlert is true and the flag is cleared
                // right after, so it shows once.
                if (summary.equals("Never") && AlarmSettings.batteryNeverAlert) {
                    new AlertDialog.Builder(SettingsActivity.this.activityContext).setIcon(android.R.drawable.btn_star_big_on).setTitle("Auto-Lock Notice").setMessage("Turning Auto-Lock to \"Never\" may lead to a highter battery consumption. In this case we suggest you leave Device on the charger for overnight use.").setPositiveButton("OK", null).create().show();
                    AlarmSettings.batteryNeverAlert = false;
                }
                // The summary is rebuilt from the value, so its wording can differ from the entry
                // label shown at bind time.
                batteryModePreference.setSummary(summary);
                return true;
            }
        });
        final ListPreference chargeModePreference = (ListPreference) findPreference("charge_mode");
        chargeModePreference.setSummary(chargeModePreference.getEntry());
        chargeModePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String minutes = (String) newValue;
                // Same value and summary rule as the battery option, without the warning dialog.
                AlarmSettings.chargeMode = Integer.parseInt(minutes);
                String summary = minutes.equals("0") ? "Never" : "After " + minutes + " minutes";
                chargeModePreference.setSummary(summary);
                return true;
            }
        });
    }

    private void setToolbar(Toolbar toolbar) {
        getDelegate().setSupportActionBar(toolbar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // AppCompat needs its view factory installed and its onCreate called before
        // super.onCreate.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Goes through the overridden setContentView, so the layout is placed by the delegate and
        // its toolbar can become the action bar.
        setContentView(R.layout.alarm_setting);
        setToolbar(findViewById(R.id.toolbar));
        // The action bar exists only after setToolbar, so these calls depend on the order above.
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getDelegate().getSupportActionBar().setHomeButtonEnabled(true);
        this.activityContext = this;
        // Preferences are only inflated here; binding to settings waits until onResume.
        addPreferencesFromResource(R.xml.settings);
        AnalyticsReporter.fetchRemoteConfig(getApplicationContext(), "Bannertext");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items other than home are consumed without action. Home closes the screen, which
        // triggers onPause and so saves the settings.
        if (item.getItemId() != android.R.id.home) {
            return true;
        }
        finish();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        AlarmSettings.saveClockSettings(this.activityContext);
        updateWidget(getApplicationContext());
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Accepts every change. Each preference gets its own listener in bindPreferences.
        return true;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinding replaces the listeners each time, so they are never stacked.
        bindPreferences();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AutopilotManager.getInstance().logEventToAllTopics("setting_page_show");
        AutopilotManager.getInstance().onSettingShow();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Routes layout inflation through the delegate, which the toolbar setup in onCreate relies
        // on.
        getDelegate().setContentView(layoutResID);
    }
}
