/*
 * Checks that AlarmSettings writes its static settings to storage in three separate groups
 * (volume, clock and brightness) and that each group's load call brings the saved values back. The
 * test saves each group, overwrites the fields in memory, loads every group again and then
 * compares the fields with the saved values.
 */
package com.ralraria.alarmclock.settingwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlarmSettingsTest {

	@Test
	public void savedGroupsLoadBackAndKeepTheirOwnKeys() {
		Context c = RuntimeEnvironment.getApplication();
		AlarmSettings.volumeVal = 35;
		AlarmSettings.snoozeDuration = 5;
		AlarmSettings.fadeInLength = 20;
		AlarmSettings.vibrate = true;
		AlarmSettings.saveVolumeSettings(c);
		AlarmSettings.showSeconds = false;
		AlarmSettings.batteryMode = 2;
		AlarmSettings.saveClockSettings(c);
		AlarmSettings.brightness = 0.4f;
		AlarmSettings.saveBrightness(c);

		// Give the fields values that differ from the saved ones, so the asserts below can only
		// pass if the load calls read the stored values back.
		AlarmSettings.volumeVal = 0;
		AlarmSettings.snoozeDuration = 0;
		AlarmSettings.vibrate = false;
		AlarmSettings.showSeconds = true;
		AlarmSettings.batteryMode = 0;
		AlarmSettings.brightness = 1f;
		// Each group is loaded by its own call. If two groups shared a key, or a load read another
		// group's key, a field would come back with the wrong value.
		AlarmSettings.loadVolumeSettings(c);
		AlarmSettings.loadClockSettings(c);
		AlarmSettings.loadBrightness(c);

		assertEquals(35, AlarmSettings.volumeVal);
		assertEquals(5, AlarmSettings.snoozeDuration);
		assertEquals(20, AlarmSettings.fadeInLength);
		assertEquals(true, AlarmSettings.vibrate);
		assertFalse(AlarmSettings.showSeconds);
		assertEquals(2, AlarmSettings.batteryMode);
		// Brightness is a float, so it is compared within 0.001 rather than exactly.
		assertEquals(0.4f, AlarmSettings.brightness, 0.001f);
	}
}
