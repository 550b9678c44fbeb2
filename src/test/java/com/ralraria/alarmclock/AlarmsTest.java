/*
 * Drives the alarm screens, the provider, the scheduler and the ringing service together under
 * Robolectric, and asserts on what the shadows record. Alarms are written through the content
 * provider and read back with AlarmDao.getAlarm. Scheduled alarms are found in ShadowAlarmManager
 * by the action of their PendingIntent's saved intent; firing one with send and a main-looper idle
 * starts AlarmService and AlarmAlert. Tests then build those components from the recorded intents,
 * so each step consumes what the one before queued. Timed behaviour such as the fade-in and the
 * ten-minute timeout is reached with idleFor on the main looper.
 */
package com.ralraria.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TimePicker;

import com.ralraria.alarmclock.settingwidgets.AlarmSettings;
import com.tormerio.app.framework.SessionMonitor;

import hs.app.commons.notification.NotificationCenter;
import hs.app.commons.notification.NotificationObserver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    private Application app;
    private ShadowAlarmManager alarmManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The shadow keeps every alarm set through the platform AlarmManager, and scheduled
        // searches that record.
        alarmManager = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Registers the default alarm ringtone URI with a 60000 ms duration and no preparation
        // delay, so a ShadowMediaPlayer pointed at it can reach STARTED, as the volume test
        // checks.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /**
     * Inserts one row through the provider and returns its id, parsed from the last segment of the
     * returned URI. snooze and fadeIn are in minutes and volume is a percentage, as the snooze and
     * volume tests trace.
     */
    private int insertAlarm(int hour, int minutes, boolean enabled, int snooze, int fadeIn, int volume, boolean vibrate) {
        ContentValues values = new ContentValues();
        values.put("hour", hour);
        values.put("minutes", minutes);
        values.put("enabled", enabled);
        values.put("snoozeInterval", snooze);
        values.put("fadeInLength", fadeIn);
        values.put("volume", volume);
        values.put("vibrate", vibrate);
        values.put("label", "Wake up");
        Uri uri = app.getContentResolver().insert(Alarm.AlarmUris.CONTENT_URI, values);
        return Integer.parseInt(uri.getLastPathSegment());
    }

    private Alarm alarm(int id) {
        return AlarmDao.getAlarm(app.getContentResolver(), id);
    }

    /**
     * Returns the first scheduled alarm whose intent carries the action, or null when none does;
     * tests use the null to prove a cancel.
     */
    private ShadowAlarmManager.ScheduledAlarm scheduled(String action) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarmManager.getScheduledAlarms()) {
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                return a;
            }
        }
        return null;
    }

    private AlarmAlert openAlert(Alarm alarm) {
        Intent intent = new Intent(app, AlarmAlert.class).putExtra("intent.extra.alarm", alarm);
        // setup runs create, start and resume, so the ringing screen is fully shown when returned.
        return Robolectric.buildActivity(AlarmAlert.class, intent).setup().get();
    }

    private AlarmService runService(Intent intent) {
        assertEquals(AlarmService.class.getName(), intent.getComponent().getClassName());
        // Checks that the intent really targets AlarmService, then runs onCreate and
        // onStartCommand with flags 0 and start id 1.
        return Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void alarmAddedAndSetIsScheduledAndRings() throws Exception {
        AlarmClock list = Robolectric.buildActivity(AlarmClock.class).setup().get();
        // The add button already creates a stored row, which is why the editor intent carries its
        // id and the row can be read before saving.
        list.findViewById(R.id.add_alarm).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(SetAlarm.class.getName(), edit.getComponent().getClassName());
        int id = edit.getIntExtra("alarm_id", -1);
        // New alarms take the default volume settings.
        assertEquals(AlarmSettings.volumeVal, alarm(id).volume);

        SetAlarm set = Robolectric.buildActivity(SetAlarm.class, edit).setup().get();
        TimePicker picker = set.findViewById(R.id.time_picker);
        picker.setCurrentHour(6);
        picker.setCurrentMinute(45);
        ((CheckBox) set.findViewById(R.id.enabled)).setChecked(true);
        // Saving writes the picker's 6:45 and the checked box to the provider and schedules the
        // alert found below.
        set.findViewById(R.id.save).performClick();

        Alarm stored = alarm(id);
        assertTrue(stored.enabled);
        assertEquals(6, stored.hour);
        assertEquals(45, stored.minutes);
        ShadowAlarmManager.ScheduledAlarm alert = scheduled("com.ralraria.alarmclock.ALARM_ALERT");
        // calculateAlarm(6, 45) gives the next 6:45 from now; both the trigger and AlarmDao's
        // next-alarm time must equal it exactly.
        assertEquals(AlarmDao.calculateAlarm(6, 45), alert.triggerAtTime);
        assertEquals(alert.triggerAtTime, AlarmDao.getNextAlarmTime(app));

        // send fires the broadcast PendingIntent, and the idle lets it run; afterwards a service
        // start and an AlarmAlert start are both queued.
        alert.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        AlarmService service = runService(shadowOf(app).getNextStartedService());
        Notification ringing = shadowOf(service).getLastForegroundNotification();
        // The foreground notification is keyed by the alarm id, and for an alarm added from the
        // list its title is the default label.
        assertEquals(id, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(app.getString(R.string.default_label), ringing.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.alarm_notify_text), ringing.extras.getString(Notification.EXTRA_TEXT));

        Intent ring = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmAlert.class.getName(), ring.getComponent().getClassName());
        Alarm ringingAlarm = ring.getParcelableExtra("intent.extra.alarm");
        assertEquals(id, ringingAlarm.id);
        // A daily alarm: its next occurrence stays scheduled.
        assertEquals(AlarmDao.calculateAlarm(6, 45), scheduled("com.ralraria.alarmclock.ALARM_ALERT").triggerAtTime);

        // The receiver keeps the device awake until the ringing screen is dismissed.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        // The wake lock taken when the alarm fired is still held while the ringing screen is up.
        assertTrue(wakeLock.isHeld());
        ActivityController<AlarmAlert> alertScreen = Robolectric.buildActivity(AlarmAlert.class, ring).setup();
        alertScreen.get().findViewById(R.id.dismiss).performClick();
        assertTrue(alertScreen.get().isFinishing());
        // Dismissing also stops AlarmService; the wake lock is checked free only once the screen
        // has been destroyed.
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        alertScreen.pause().stop().destroy();
        assertFalse(wakeLock.isHeld());
    }

    @Test
    public void addedAlarmLeftWithoutSaveIsDroppedAndMissingIdsCloseQuietly() {
        ActivityController<AlarmClock> list = Robolectric.buildActivity(AlarmClock.class).setup();
        list.get().findViewById(R.id.add_alarm).performClick();
        Intent edit = shadowOf(list.get()).getNextStartedActivity();
        int added = edit.getIntExtra("alarm_id", -1);
        // The list is paused and stopped before the editor opens, as when the editor covers it.
        list.pause().stop();
        ActivityController<SetAlarm> set = Robolectric.buildActivity(SetAlarm.class, edit).setup();
        // Back on a freshly added alarm discards it instead of saving it.
        set.get().onBackPressed();
        // Android's order: the editor pauses, the list comes back, then the editor goes.
        set.pause();
        list.restart().start().resume();
        set.stop().destroy();
        // The unsaved row is deleted, and the list, queried again on its restart, shows no rows.
        assertNull(alarm(added));
        ListView rows = list.get().findViewById(R.id.alarms_list);
        assertEquals(0, rows.getAdapter().getCount());

        // An alarm that was there before stays when its screen is left with Back.
        int kept = insertAlarm(7, 0, true, 10, 0, 100, false);
        set = Robolectric.buildActivity(SetAlarm.class, new Intent(app, SetAlarm.class).putExtra("alarm_id", kept)).setup();
        set.get().onBackPressed();
        set.pause().stop().destroy();
        assertNotNull(alarm(kept));

        // Without "alarm_id" the lookups give null, which both screens handle.
        assertTrue(Robolectric.buildActivity(SetAlarm.class).setup().get().isFinishing());
        // AdvancedActivity without an id must handle Back without throwing; nothing else is
        // asserted.
        Robolectric.buildActivity(AdvancedActivity.class).setup().get().onBackPressed();
    }

    @Test
    public void listSwitchShowsTheStoredStateAndOffCancelsTheSnooze() {
        int id = insertAlarm(7, 0, true, 5, 0, 100, false);
        // A snooze is pending before the list opens, so switching the alarm off must clear it too.
        AlarmDao.snooze(app, alarm(id));
        AlarmClock list = Robolectric.buildActivity(AlarmClock.class).setup().get();
        ListView rows = list.findViewById(R.id.alarms_list);
        // getView with a null convertView builds a new row from the stored state.
        CompoundButton onOff = rows.getAdapter().getView(0, null, rows).findViewById(R.id.alarm_on);
        assertTrue(onOff.isChecked());
        // Unchecking writes enabled as false and cancels the pending snooze, both checked right
        // after.
        onOff.setChecked(false);

        assertFalse(alarm(id).enabled);
        assertFalse(AlarmDao.hasPendingSnooze(app));
        assertNull(scheduled("com.ralraria.alarmclock.SNOOZE_ALARM_ALERT"));
        // A row bound again, as after scrolling, shows the new state.
        CompoundButton rebound = rows.getAdapter().getView(0, null, rows).findViewById(R.id.alarm_on);
        assertFalse(rebound.isChecked());
    }

    @Test
    public void backOnTheRingingScreenDismissesTheAlarm() {
        AlarmAlert alert = openAlert(alarm(insertAlarm(7, 0, true, 5, 0, 100, false)));
        // Back acts like the dismiss button: the screen finishes and the service stops.
        alert.onBackPressed();
        assertTrue(alert.isFinishing());
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void alarmScreensKeepTheDeskClockSession() {
        final List<String> received = new ArrayList<>();
        NotificationObserver observer = (name, data) -> received.add(name);
        // A new process: activities that earlier tests in this JVM left started do not count.
        ReflectionHelpers.setStaticField(SessionMonitor.class, "startedActivities", 0);
        NotificationCenter.addObserver(SessionMonitor.SESSION_START, observer);
        NotificationCenter.addObserver(SessionMonitor.SESSION_END, observer);
        try {
            int id = insertAlarm(7, 0, true, 5, 0, 100, false);
            // Each new screen is set up before the previous one stops, the order Android uses when
            // one activity replaces another, so the started count never reaches zero between
            // screens.
            ActivityController<DeskClock> desk = Robolectric.buildActivity(DeskClock.class).setup();
            desk.pause();
            ActivityController<AlarmClock> list = Robolectric.buildActivity(AlarmClock.class).setup();
            desk.stop();
            list.pause();
            ActivityController<SetAlarm> set = Robolectric.buildActivity(SetAlarm.class,
                    new Intent(app, SetAlarm.class).putExtra("alarm_id", id)).setup();
            list.stop();
            set.pause();
            ActivityController<AlarmAlert> ring = Robolectric.buildActivity(AlarmAlert.class,
                    new Intent(app, AlarmAlert.class).putExtra("intent.extra.alarm", alarm(id))).setup();
            set.stop();
            // The chain of four screens yields one SESSION_START and no end while any of them is
            // still started.
            assertEquals(Arrays.asList(SessionMonitor.SESSION_START), received);
            // Stopping the last started screen ends the session.
            ring.pause().stop();
        } finally {
            // Removing the observer in finally keeps it from recording notifications sent by later
            // tests.
            NotificationCenter.removeObserver(observer);
        }
        assertEquals(Arrays.asList(SessionMonitor.SESSION_START, SessionMonitor.SESSION_END), received);
    }

    @Test
    public void ringingNotificationOpensTheLatestRing() {
        Alarm alarm = alarm(insertAlarm(7, 0, true, 10, 0, 100, false));
        // The same alarm rings twice with different times; the notification's content intent must
        // carry the second ring's alarm, not the first.
        for (long time : new long[]{1000L, 2000L}) {
            alarm.time = time;
            // The service takes the alarm as marshalled bytes under "intent.extra.alarm_raw", not
            // as a Parcelable; each runService builds a fresh service.
            Intent intent = new Intent(app, AlarmService.class).putExtra("intent.extra.alarm_raw", AlarmDao.marshall(alarm));
            Notification ringing = shadowOf(runService(intent)).getLastForegroundNotification();
            Alarm opened = shadowOf(ringing.contentIntent).getSavedIntent().getParcelableExtra("intent.extra.alarm");
            assertEquals(time, opened.time);
        }
    }

    @Test
    public void ringsAtVolumeWithFadeInAndVibration() {
        int loud = insertAlarm(7, 0, true, 10, 0, 60, false);
        AlarmAlert alert = openAlert(alarm(loud));
        // Reads the private field "mediaPlayer" by reflection, so renaming that field breaks this
        // test.
        MediaPlayer player = ReflectionHelpers.getField(alert, "mediaPlayer");
        // Volume 60 with no fade-in plays straight away at 0.6 of full volume, and vibrate off
        // leaves the vibrator idle.
        assertEquals(0.6f, shadowOf(player).getLeftVolume(), 0.001f);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertFalse(shadowOf((android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        alert.findViewById(R.id.dismiss).performClick();
        assertTrue(alert.isFinishing());

        // Volume 80 with a two-minute fade-in starts at 0, reaches 0.4 after one minute and 0.8
        // after two: a linear step of 0.8 / 2 per minute.
        int fading = insertAlarm(7, 0, true, 10, 2, 80, true);
        alert = openAlert(alarm(fading));
        player = ReflectionHelpers.getField(alert, "mediaPlayer");
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0.001f);
        assertTrue(shadowOf((android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // idleFor advances the looper's clock and runs the fade steps posted up to that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(0.4f, shadowOf(player).getLeftVolume(), 0.001f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(0.8f, shadowOf(player).getLeftVolume(), 0.001f);
    }

    @Test
    public void snoozeRearmsAndCancelSnoozeCancels() throws Exception {
        int id = insertAlarm(7, 0, true, 5, 0, 100, false);
        AlarmAlert alert = openAlert(alarm(id));
        // Taken before the click, so the expected trigger is before plus five minutes (300000 ms),
        // within 2000 ms.
        long before = System.currentTimeMillis();
        alert.findViewById(R.id.snooze).performClick();

        ShadowAlarmManager.ScheduledAlarm snooze = scheduled("com.ralraria.alarmclock.SNOOZE_ALARM_ALERT");
        assertEquals(before + 5 * 60 * 1000L, snooze.triggerAtTime, 2000);
        assertTrue(AlarmDao.hasPendingSnooze(app));
        // While the snooze is pending, AlarmDao reports it as the next alarm time.
        assertEquals(snooze.triggerAtTime, AlarmDao.getNextAlarmTime(app));

        // The snooze rings the alarm again and is then no longer pending.
        snooze.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AlarmAlert.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AlarmDao.hasPendingSnooze(app));

        // A second snooze is armed so that the cancel broadcast has one to remove.
        openAlert(alarm(id)).findViewById(R.id.snooze).performClick();
        assertNotNull(scheduled("com.ralraria.alarmclock.SNOOZE_ALARM_ALERT"));
        // Sent explicitly to AlarmReceiver with the cancel_snooze action; both the scheduled alarm
        // and AlarmDao's pending flag must go.
        app.sendBroadcast(new Intent("com.ralraria.alarmclock.cancel_snooze").setClass(app, AlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(scheduled("com.ralraria.alarmclock.SNOOZE_ALARM_ALERT"));
        assertFalse(AlarmDao.hasPendingSnooze(app));
    }

    @Test
    public void snoozeOfZeroMinutesOffersNoSnooze() {
        AlarmAlert alert = openAlert(alarm(insertAlarm(7, 0, true, 0, 0, 100, false)));
        // A snooze interval of 0 hides the snooze button entirely.
        assertEquals(android.view.View.GONE, alert.findViewById(R.id.snooze).getVisibility());
    }

    @Test
    public void timeOutShowsSilencedNotification() {
        int id = insertAlarm(7, 0, true, 5, 0, 100, false);
        AlarmAlert alert = openAlert(alarm(id));
        // Ten minutes of ringing times the screen out: it finishes and starts AlarmService with
        // "alarm_is_update" set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertTrue(alert.isFinishing());

        Intent update = shadowOf(app).getNextStartedService();
        assertTrue(update.getBooleanExtra("alarm_is_update", false));
        runService(update);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification silenced = shadowOf(nm).getNotification(id);
        // Here the silenced text is formatted with 10 and posted under the alarm id.
        assertEquals(app.getString(R.string.alarm_alert_alert_silenced, 10),
                silenced.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the silenced notification opens SetAlarm for that same alarm.
        Intent open = shadowOf(silenced.contentIntent).getSavedIntent();
        assertEquals(SetAlarm.class.getName(), open.getComponent().getClassName());
        assertEquals(id, open.getIntExtra("alarm_id", -1));
    }

    @Test
    public void silencingTheRingingServiceLeavesTheForegroundAndStops() {
        int id = insertAlarm(7, 0, true, 5, 0, 100, false);
        Intent ring = new Intent(app, AlarmService.class).putExtra("intent.extra.alarm_raw", AlarmDao.marshall(alarm(id)));
        ServiceController<AlarmService> service = Robolectric.buildService(AlarmService.class, ring).create().startCommand(0, 1);
        // A second start of the same service, with "alarm_is_update" set and start id 2, silences
        // it: the service leaves the foreground and stops itself.
        service.withIntent(new Intent(ring).putExtra("alarm_is_update", true)).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Silencing at once formats the text with 0, where the ten-minute timeout gave 10.
        assertEquals(app.getString(R.string.alarm_alert_alert_silenced, 0),
                shadowOf(nm).getNotification(id).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void advancedEditsReachTheProvider() {
        int id = insertAlarm(7, 0, true, 10, 0, 80, false);
        Intent intent = new Intent(app, AdvancedActivity.class).putExtra("alarm_id", id);
        AdvancedActivity advanced = Robolectric.buildActivity(AdvancedActivity.class, intent).setup().get();

        CheckBoxPreference vibrate = (CheckBoxPreference) advanced.findPreference("vibrate");
        // The change listeners are called directly, with the value types the preferences pass:
        // Boolean for the check box, String for list entries, Integer for the volume.
        vibrate.getOnPreferenceChangeListener().onPreferenceChange(vibrate, true);
        ListPreference snooze = (ListPreference) advanced.findPreference("snooze_duration");
        snooze.getOnPreferenceChangeListener().onPreferenceChange(snooze, "5");
        ListPreference fadeIn = (ListPreference) advanced.findPreference("fade_in_length");
        fadeIn.getOnPreferenceChangeListener().onPreferenceChange(fadeIn, "2");
        Preference volume = advanced.findPreference("alarm_volume");
        volume.getOnPreferenceChangeListener().onPreferenceChange(volume, 55);
        // Back is what writes the edited values to the provider.
        advanced.onBackPressed();

        Alarm saved = alarm(id);
        assertTrue(saved.vibrate);
        assertEquals(5, saved.snoozeInterval);
        assertEquals(2, saved.fadeInLength);
        assertEquals(55, saved.volume);
    }

    @Test
    public void advancedEditsOutliveLeavingAndReturning() {
        int id = insertAlarm(7, 0, true, 10, 0, 80, false);
        Intent intent = new Intent(app, AdvancedActivity.class).putExtra("alarm_id", id);
        ActivityController<AdvancedActivity> advanced = Robolectric.buildActivity(AdvancedActivity.class, intent).setup();
        ListPreference snooze = (ListPreference) advanced.get().findPreference("snooze_duration");
        snooze.getOnPreferenceChangeListener().onPreferenceChange(snooze, "5");
        Preference volume = advanced.get().findPreference("alarm_volume");
        volume.getOnPreferenceChangeListener().onPreferenceChange(volume, 55);
        // The user switches to another app and comes back.
        advanced.pause().stop().restart().start().resume();
        // After the return the snooze list still holds "5" with a matching summary, so the edit
        // survived the restart before it was saved.
        assertEquals("5", snooze.getValue());
        assertEquals("5 minutes", snooze.getSummary());
        advanced.get().onBackPressed();

        assertEquals(5, alarm(id).snoozeInterval);
        assertEquals(55, alarm(id).volume);
    }

    @Test
    public void timeChangeReschedules() {
        int id = insertAlarm(8, 30, true, 10, 0, 100, false);
        // Inserting through the provider alone schedules nothing; the time-changed broadcast to
        // AlarmInitReceiver does.
        assertNull(scheduled("com.ralraria.alarmclock.ALARM_ALERT"));
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED).setClass(app, AlarmInitReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm alert = scheduled("com.ralraria.alarmclock.ALARM_ALERT");
        assertEquals(AlarmDao.calculateAlarm(8, 30), alert.triggerAtTime);
        // The scheduled intent carries the alarm as marshalled bytes, decoded with unmarshall to
        // check the id.
        assertEquals(id, AlarmDao.unmarshall(shadowOf(alert.operation).getSavedIntent()
                .getByteArrayExtra("intent.extra.alarm_raw")).id);
    }

    @Test
    public void nextAlarmTimeRules() {
        // Long.MAX_VALUE stands for no alarm, both with nothing stored and with only a disabled
        // alarm.
        assertEquals(Long.MAX_VALUE, AlarmDao.getNextAlarmTime(app));
        assertFalse(AlarmDao.hasScheduledAlarm(app));
        int off = insertAlarm(5, 0, false, 10, 0, 100, false);
        assertEquals(Long.MAX_VALUE, AlarmDao.getNextAlarmTime(app));
        assertFalse(AlarmDao.hasScheduledAlarm(app));

        AlarmDao.enableAlarm(app, off, true);
        assertTrue(AlarmDao.hasScheduledAlarm(app));
        long next = AlarmDao.getNextAlarmTime(app);
        assertEquals(AlarmDao.calculateAlarm(5, 0), next);
        // The next 5:00 always lies within the coming 24 hours.
        assertTrue(next > System.currentTimeMillis() && next <= System.currentTimeMillis() + 24 * 3600 * 1000L);

        AlarmDao.enableAlarm(app, off, false);
        // Disabling the only alarm removes its scheduled alert.
        assertNull(scheduled("com.ralraria.alarmclock.ALARM_ALERT"));
    }

    @Test
    public void hourModeFollowsTheSettingsChoice() {
        // 12-hour mode holds until "hour_mode" is set; commit writes it synchronously, so the next
        // read sees it.
        assertFalse(AlarmDao.is24HourMode(app));
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("hour_mode", true).commit();
        assertTrue(AlarmDao.is24HourMode(app));
    }
}
