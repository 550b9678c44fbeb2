/*
 * Keeps alarm, clock-display and brightness preferences in static fields that serve as one shared
 * in-memory copy for the app. Three load methods fill groups of fields from the app's private
 * SharedPreferences file, and three save methods write the same groups back under the same keys. A
 * field holds its initializer value until its group is loaded. Changes made to a field are kept
 * only after the matching save is called.
 */
package com.ralraria.alarmclock.settingwidgets;

import android.content.Context;
import android.content.SharedPreferences;

public class AlarmSettings {
	// For volume settings
	public static int volumeVal = 80;
	/**
	 * The initializers match the defaults passed to the getters in the load methods, so a field
	 * has the same value before a load as after loading it on a fresh install.
	 */
	public static int snoozeDuration = 10;
	public static int fadeInLength = 10;
	public static boolean vibrate = false;

	// For clock settings
	public static boolean showSeconds = true;
	public static boolean showWeekday = true;
	public static boolean hourMode = false;
	/**
	 * batteryMode and chargeMode are plain ints whose meaning is set by their readers; this class
	 * only stores and persists them.
	 */
	public static int batteryMode = 10;
	public static int chargeMode = 0;
	public static boolean batteryNeverAlert = true;

	// For brightness
	public static float brightness = 1.0f;

	/**
	 * Each read falls back to the field's initial value when its key is absent, so a first run
	 * yields 80, 10, 10 and false.
	 */
	public static void loadVolumeSettings(Context context) {
		SharedPreferences sp = context.getSharedPreferences("com.ralraria.alarmclock", Context.MODE_PRIVATE);

		volumeVal = sp.getInt("VolumeVal", 80);
		snoozeDuration = sp.getInt("SnoozeDuration", 10);
		fadeInLength = sp.getInt("FadeInLength", 10);
		vibrate = sp.getBoolean("Vibrate", false);
	}

	/**
	 * The keys here must stay identical to those in saveClockSettings, or saved values would never
	 * be read back.
	 */
	public static void loadClockSettings(Context context) {
		SharedPreferences sp = context.getSharedPreferences("com.ralraria.alarmclock", Context.MODE_PRIVATE);

		showSeconds = sp.getBoolean("ShowSeconds", true);
		showWeekday = sp.getBoolean("ShowWeekday", true);
		hourMode = sp.getBoolean("HourMode", false);
		batteryMode = sp.getInt("BatteryMode", 10);
		chargeMode = sp.getInt("ChargeMode", 0);
		batteryNeverAlert = sp.getBoolean("BatteryNeverAlert", true);
	}

	/**
	 * Brightness is stored as a float under its own key, separate from the other two groups, so it
	 * can be saved on its own.
	 */
	public static void loadBrightness(Context context) {
		SharedPreferences sp = context.getSharedPreferences("com.ralraria.alarmclock", Context.MODE_PRIVATE);

		brightness = sp.getFloat("Brightness", 1.0f);
	}

	public static void saveVolumeSettings(Context context) {
		SharedPreferences.Editor spEditor = context
				.getSharedPreferences("com.ralraria.alarmclock", Context.MODE_PRIVATE).edit();

		spEditor.putInt("VolumeVal", volumeVal);
		spEditor.putInt("SnoozeDuration", snoozeDuration);
		spEditor.putInt("FadeInLength", fadeInLength);
		spEditor.putBoolean("Vibrate", vibrate);

		// commit writes synchronously on the calling thread before returning, so a load that
		// follows sees the new values.
		spEditor.commit();
	}

	public static void saveClockSettings(Context context) {
		SharedPreferences.Editor spEditor = context.getSharedPreferences("com.ralraria.alarmclock",
				Context.MODE_PRIVATE).edit();

		spEditor.putBoolean("ShowSeconds", showSeconds);
		spEditor.putBoolean("ShowWeekday", showWeekday);
		spEditor.putBoolean("HourMode", hourMode);
		spEditor.putInt("BatteryMode", batteryMode);
		spEditor.putInt("ChargeMode", chargeMode);
		spEditor.putBoolean("BatteryNeverAlert", batteryNeverAlert);

		spEditor.commit();
	}

	public static void saveBrightness(Context context) {
		SharedPreferences.Editor spEditor = context.getSharedPreferences("com.ralraria.alarmclock",
				Context.MODE_PRIVATE).edit();

		spEditor.putFloat("Brightness", brightness);

		spEditor.commit();
	}
}
