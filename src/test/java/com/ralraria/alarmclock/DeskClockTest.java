/*
 * Launches DeskClock from the manifest's launcher intent and checks its digit, weekday and AM/PM
 * drawables against the current time in both hour modes. Expected values come from the static
 * DeskClock.hours and DeskClock.minutes and from AlarmSettings statics, so the checks read state
 * the screens leave behind. Other tests follow settings from SettingsActivity into AlarmSettings
 * and the clock. They also cover the overlay-permission prompt an alarm brings, brightness kept
 * across screens, and the navigation buttons.
 */
package com.ralraria.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ralraria.alarmclock.settingwidgets.AlarmSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.List;

/** Runs under the manifest's AlarmClockApplication, as the launcher starts the app. */
@RunWith(RobolectricTestRunner.class)
public class DeskClockTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static int image(Activity activity, int id) {
        return shadowOf(((android.widget.ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Indexed by digit value, so GREEN[3] is the drawable for a 3.
     */
    private static final int[] GREEN = {R.drawable.green0, R.drawable.green1, R.drawable.green2, R.drawable.green3,
            R.drawable.green4, R.drawable.green5, R.drawable.green6, R.drawable.green7, R.drawable.green8, R.drawable.green9};

    private DeskClock launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails as soon as the manifest's launcher is no longer DeskClock.
        assertEquals(DeskClock.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(DeskClock.class, launcher).setup().get();
    }

    private void assertShowsTime(DeskClock clock, boolean twentyFour) {
        // DeskClock.hours/minutes hold the time of the last drawing; it is the current time.
        Calendar now = Calendar.getInstance();
        // Both times are counted in minutes since midnight.
        int drawn = DeskClock.hours * 60 + DeskClock.minutes;
        int current = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // Allows the minute to roll over between drawing and checking, wrapping at 1440, so a
        // drawing at 23:59 still passes at 00:00.
        assertTrue(current == drawn || current == (drawn + 1) % 1440);

        int hour = DeskClock.hours;
        if (!twentyFour) {
            // In 12-hour form 0 becomes 12 and 13 to 23 lose 12, so 15 shows as 3: hour1 is the
            // dark 8 and hour2 is GREEN[3].
            hour = hour == 0 ? 12 : hour > 12 ? hour - 12 : hour;
        }
        assertEquals(hour / 10 == 0 ? R.drawable.green_dark_8 : GREEN[hour / 10], image(clock, R.id.hour1));
        assertEquals(GREEN[hour % 10], image(clock, R.id.hour2));
        assertEquals(GREEN[DeskClock.minutes / 10], image(clock, R.id.minute1));
        assertEquals(GREEN[DeskClock.minutes % 10], image(clock, R.id.minute2));
        boolean morning = DeskClock.hours < 12;
        // AM and PM light only in 12-hour mode, chosen by the 24-hour value; in 24-hour mode both
        // stay dark.
        assertEquals(!twentyFour && morning ? R.drawable.greenam : R.drawable.greenam_dark, image(clock, R.id.am));
        assertEquals(!twentyFour && !morning ? R.drawable.greenpm : R.drawable.greenpm_dark, image(clock, R.id.pm));
    }

    @Test
    public void clockShowsTheCurrentTimeInBothHourModes() {
        assertShowsTime(launch(), false);

        // Committed before the second launch, so the new screen reads 24-hour mode.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("hour_mode", true).commit();
        DeskClock clock = launch();
        assertShowsTime(clock, true);
        int[] days = {R.id.sun, R.id.mon, R.id.tue, R.id.wen, R.id.thu, R.id.fri, R.id.srt};
        int[] light = {R.drawable.green_weekday_light1, R.drawable.green_weekday_light2, R.drawable.green_weekday_light3,
                R.drawable.green_weekday_light4, R.drawable.green_weekday_light5, R.drawable.green_weekday_light6,
                R.drawable.green_weekday_light7};
        int[] dark = {R.drawable.green_weekday_dark1, R.drawable.green_weekday_dark2, R.drawable.green_weekday_dark3,
                R.drawable.green_weekday_dark4, R.drawable.green_weekday_dark5, R.drawable.green_weekday_dark6,
                R.drawable.green_weekday_dark7};
        // DAY_OF_WEEK counts Sunday as 1, so subtracting 1 matches the days array starting at
        // Sunday; only today's drawable is the light one.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        for (int d = 0; d < 7; d++) {
            assertEquals(d == today ? light[d] : dark[d], image(clock, days[d]));
        }
        // No alarm is stored, so the ring icon stays dark.
        assertEquals(R.drawable.green_ring_dark, image(clock, R.id.nextAlarm));
    }

    @Test
    public void settingsReachTheDeskClock() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        ListView list = controller.get().getListView();
        // The rows: show seconds, show weekday, 24-hour format, auto-lock on battery, on charger.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        list.performItemClick(null, 2, 2);

        ListPreference battery = (ListPreference) controller.get().findPreference("battery_mode");
        battery.getOnPreferenceChangeListener().onPreferenceChange(battery, "0");
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        // Clearing the latest dialog lets the second null prove that no new notice appeared.
        ShadowAlertDialog.reset();
        battery.getOnPreferenceChangeListener().onPreferenceChange(battery, "0");
        assertNull("the Never notice shows once", ShadowAlertDialog.getLatestAlertDialog());
        // The toolbar's home arrow closes the screen.
        controller.get().onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();

        // Reloads the statics from the saved preferences before they are checked.
        AlarmSettings.loadClockSettings(app);
        assertEquals(false, AlarmSettings.showSeconds);
        assertEquals(true, AlarmSettings.hourMode);
        assertEquals(false, AlarmSettings.batteryNeverAlert);

        DeskClock clock = launch();
        assertShowsTime(clock, true);
        // 24-hour form without seconds drops the seconds and AM/PM column; the weekdays hide.
        assertEquals(View.GONE, clock.findViewById(R.id.am_sec).getVisibility());
        assertEquals(View.INVISIBLE, clock.findViewById(R.id.weekdays_container).getVisibility());
    }

    @Test
    public void dragBrightnessIsKeptAndAlarmsBringTheOverlayPrompt() {
        ContentValues alarm = new ContentValues();
        alarm.put("hour", 6);
        alarm.put("minutes", 30);
        // Only hour and minutes are set; a stored alarm is what brings up the prompt.
        app.getContentResolver().insert(Alarm.AlarmUris.CONTENT_URI, alarm);

        ActivityController<DeskClock> controller = Robolectric.buildActivity(DeskClock.class).setup();
        DeskClock clock = controller.get();
        // With an alarm stored and no overlay permission, the prompt's "now" opens the system page.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(prompt);
        // The negative button is the prompt's "now" choice, which opens the system page.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Started for a result, so the screen later learns whether the permission was granted.
        Intent page = shadowOf(clock).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", page.getAction());
        // Back from the system page without the permission: the failure is logged.
        shadowOf(clock).receiveResult(page, Activity.RESULT_CANCELED, null);
        List<FirebaseAnalytics.LoggedEvent> events = FirebaseAnalytics.getInstance(app).getLoggedEvents();
        // Only the most recent logged event is checked.
        assertEquals("authorization_failed", events.get(events.size() - 1).name);

        // A downward drag over half the screen height dims by 0.85 / 2; the value outlives the screen.
        float start = clock.getWindow().getAttributes().screenBrightness;
        int height = clock.getResources().getDisplayMetrics().heightPixels;
        // A distanceY of minus half the height, for example -400 on an 800-pixel screen, lowers
        // the brightness by 0.425.
        clock.onScroll(null, null, 0, -height / 2f);
        assertEquals(start - 0.425f, clock.getWindow().getAttributes().screenBrightness, 0.01f);
        // Paused and stopped but not destroyed; the new instance must still start at the dimmed
        // value.
        controller.pause().stop();

        DeskClock again = Robolectric.buildActivity(DeskClock.class).setup().get();
        assertEquals(start - 0.425f, again.getWindow().getAttributes().screenBrightness, 0.01f);
    }

    @Test
    public void buttonsOpenTheirScreensAndBackCloses() {
        DeskClock clock = launch();
        clock.findViewById(R.id.btn_setting).performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(clock).getNextStartedActivity().getComponent().getClassName());
        clock.findViewById(R.id.btn_alarm).performClick();
        assertEquals(AlarmClock.class.getName(),
                shadowOf(clock).getNextStartedActivity().getComponent().getClassName());

        // Back is handled in onKeyDown and finishes the clock directly.
        clock.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(clock.isFinishing());
    }
}
