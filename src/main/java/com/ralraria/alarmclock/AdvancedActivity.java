/*
 * Lets the user edit one alarm's vibrate, snooze length, fade-in length and volume, and save them
 * back to the alarm or as the defaults for new alarms. onCreate loads the alarm named by the
 * intent's "alarm_id" extra and builds the screen. Each onResume copies the alarm into the static
 * working fields and wires a listener per preference, and each listener writes both a field and
 * the alarm. Back and the toolbar arrow both persist the four values through the content resolver
 * before finishing.
 */
package com.ralraria.alarmclock;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.ralraria.alarmclock.settingwidgets.AlarmSettings;
import com.ralraria.alarmclock.settingwidgets.myVolumePreference;
import com.tormerio.app.framework.HSApplication;

@SuppressWarnings("deprecation")
public class AdvancedActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

	/**
	 * Static working copy of the alarm's advanced settings. loadPreferences fills it from the
	 * alarm on every resume, the preference listeners overwrite it and the alarm as the user edits,
	 * and saveAlarm and "set as default" both read it.
	 */
	private static boolean vibrate;
	private static int snoozeDuration, fadeInLength, alarmVolume;
	/**
	 * Loaded once in onCreate; when the id matches no alarm it stays null, and loadPreferences and
	 * saveAlarm then return without doing anything.
	 */
	private static Alarm alarm;
	private Context activity;
	
	/**
	 * Reads the static working fields, not the alarm object, so it only reflects edits made
	 * through the listeners or loaded by loadPreferences; only these four columns go into the
	 * update.
	 */
	private static ContentValues buildContentValues(Alarm alarm) {
        ContentValues values = new ContentValues(4);
        values.put(Alarm.VIBRATE, vibrate);
        values.put(Alarm.SNOOZE_INTERVAL, snoozeDuration);
        values.put(Alarm.FADE_IN_LENGTH, fadeInLength);
        values.put(Alarm.VOLUME, alarmVolume);
        return values;
    }
	
	/**
	 * PreferenceActivity is not an AppCompat activity, so an AppCompatDelegate supplies the
	 * Toolbar action bar, and the lifecycle overrides below forward to it.
	 */
	private androidx.appcompat.app.AppCompatDelegate delegate;

    private androidx.appcompat.app.AppCompatDelegate getDelegate() {
        if (delegate == null) {
            delegate = androidx.appcompat.app.AppCompatDelegate.create(this, null);
        }
        return delegate;
    }
    
    private void setupToolbar(Toolbar toolbar){
        getDelegate().setSupportActionBar(toolbar);
    }
    
	/**
	 * Saving before finish keeps the edits, the same as the toolbar's back arrow.
	 */
	@Override
	public void onBackPressed() {
		saveAlarm();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The delegate's view factory must be installed before super.onCreate so that AppCompat
		// widgets in the layout are inflated by it.
		getDelegate().installViewFactory();
		getDelegate().onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
		activity = this;
		Intent intent = getIntent();
		// -1 when the extra is absent.
		int id = intent.getIntExtra("alarm_id", -1);
		alarm = AlarmDao.getAlarm(getContentResolver(), id);
		Log.d("ID",id+"");
		// Goes through the overridden setContentView, so the delegate inflates the layout, which
		// must be in place before the toolbar is looked up.
		setContentView(R.layout.advanced_setting);
		Toolbar toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar);
		Drawable backArrow = getResources().getDrawable(R.drawable.back_arrow);
		// SRC_ATOP tints the arrow's opaque pixels white and keeps its shape.
		backArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
		toolbar.setNavigationIcon(backArrow);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	saveAlarm();
				finish();
		    }
		});
		addPreferencesFromResource(R.xml.advanced);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getDelegate().onDestroy();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		getDelegate().onPostResume();
	}

	/**
	 * Only the "set_as_default" key opens the confirmation dialog; every click, including that
	 * one, still goes to the superclass.
	 */
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		if(preference.getKey().equals("set_as_default"))
	    {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.save_as_defalt);
			builder.setMessage(" ");
			builder.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Copies the current working values, including unsaved edits, into
					// AlarmSettings and persists them; Cancel changes nothing.
					AlarmSettings.volumeVal = alarmVolume;
					AlarmSettings.snoozeDuration = snoozeDuration;
					AlarmSettings.fadeInLength = fadeInLength;
					AlarmSettings.vibrate = vibrate;
					AlarmSettings.saveVolumeSettings(activity);
				}
			});
			builder.setNegativeButton(R.string.cancel, null);
			builder.create().show();
			
	    }
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume fills the working fields and the widgets from the alarm loaded in onCreate,
		// which holds the user's edits.
		loadPreferences();
	}

	@Override
	protected void onStop() {
		super.onStop();
		getDelegate().onStop();
	}

	@Override
	public void setContentView(int layoutResID) {
		getDelegate().setContentView(layoutResID);
	}
	
	private void loadPreferences() {
		if(alarm == null){
			return;
		}
		
		// Filling the working fields here means saveAlarm writes the alarm's values even when the
		// user changes nothing.
		snoozeDuration = alarm.snoozeInterval;
		fadeInLength = alarm.fadeInLength;
		alarmVolume = alarm.volume;
		vibrate = alarm.vibrate;
		
		CheckBoxPreference vibrateCheckBox = (CheckBoxPreference) findPreference("vibrate");
		vibrateCheckBox.setChecked(vibrate);
		vibrateCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				vibrate = ((Boolean) newValue).booleanValue();
				alarm.vibrate = vibrate;
				return true;
			}
		});
		
		ListPreference snoozePreference = (ListPreference) findPreference("snooze_duration");
		// 0 shows "Never"; for example 10 shows "10 minutes". The value is set as a string, so it
		// must equal one of the list's entry values to be selected.
		snoozePreference.setSummary(alarm.snoozeInterval==0 ? "Never" : alarm.snoozeInterval + " minutes");
		snoozePreference.setValue(Integer.toString(alarm.snoozeInterval));
		snoozePreference.setOnPreferenceChangeListener(
			new Preference.OnPreferenceChangeListener(){
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					String minutes = (String) newValue;
					// List entry values arrive as strings; a non-numeric entry value would make
					// parseInt throw.
					snoozeDuration = Integer.parseInt(minutes);
					alarm.snoozeInterval = snoozeDuration;
					String summary = minutes.equals("0") ? "Never" : minutes + " minutes";
					preference.setSummary(summary);
					
					CharSequence oldValue = preference.getSummary();
					if (summary!=null && !summary.equals(oldValue)) {
					}
					return true;
				}
		});
		
		ListPreference fadeInPreference = (ListPreference)findPreference("fade_in_length");
		fadeInPreference.setSummary((alarm.fadeInLength != 0) ? alarm.fadeInLength + " minutes" : "Never");
		fadeInPreference.setValue(Integer.toString(alarm.fadeInLength));
		fadeInPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String minutes = (String) newValue;
				fadeInLength = Integer.parseInt(minutes);
				alarm.fadeInLength = fadeInLength;
				String summary = (minutes.equals("0")) ? "Never" : minutes + " minutes";
				
				preference.setSummary(summary);
				CharSequence oldValue = preference.getSummary();
				if (summary!=null && !summary.equals(oldValue)) {
				}
				return true;
			}
		});
		
		// The volume widget hands over an Integer; for example 80 is shown as "80%".
		myVolumePreference volumePreference = (myVolumePreference) findPreference("alarm_volume");
		volumePreference.setVolume(alarm.volume);
		volumePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,Object newValue) {
				int volume = ((Integer) newValue).intValue();
				alarmVolume = volume;
				alarm.volume = alarmVolume;
				
				Log.d("val",""+volume);
				
				preference.setSummary(alarmVolume + "%");

				return true;
		}});
	}
	
	/**
	 * Writes only the four advanced columns to the alarm's row, keyed by its id.
	 */
	private void saveAlarm() {
		if(alarm == null){
			return;
		}
		
		ContentValues values = buildContentValues(alarm);
        ContentResolver resolver = getContentResolver();
        // The free package stores alarms under a separate content URI, so the target is picked by
        // package name.
        if(HSApplication.getAppContext().getPackageName().equals("com.ralraria.alarmclock.free"))
        {
        	resolver.update(ContentUris.withAppendedId(Alarm.AlarmUris.FREE_CONTENT_URI,alarm.id), values, null, null);
        }
		else
		{
			resolver.update(ContentUris.withAppendedId(Alarm.AlarmUris.CONTENT_URI,alarm.id), values, null, null);
		}
	}
	
	/**
	 * Accepts every change; each preference gets its own listener in loadPreferences.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		return true;
	}
	
}
