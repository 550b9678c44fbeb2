/*
 * Shows a full-screen digital clock built from digit images, redrawn about once a second by a
 * Handler loop, with weekday, AM/PM and next-alarm indicators. Nearly all state is static:
 * onCreate stores the context, handler and battery filter; onResume loads preferences, inflates
 * the layout once, applies the saved brightness and registers the battery receiver. refreshDisplay
 * then binds the views and restarts the tick loop, so views must be bound before any update runs.
 * Each touch, menu event or change in charging state calls refreshDisplay, which keeps the screen
 * on and restarts the timeout. Vertical scrolls adjust window brightness.
 */
package com.ralraria.alarmclock;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ParseException;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AndroidAppUri;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ralraria.alarmclock.analytics.AutopilotManager;
import com.ralraria.alarmclock.settingwidgets.AlarmSettings;
import com.ralraria.alarmclock.widget.RotateableView;
import com.tormerio.app.framework.activity.HSActivity;

import java.util.Calendar;
import java.util.HashMap;

public class DeskClock extends HSActivity implements GestureDetector.OnGestureListener {
    /**
     * Set from preferences in loadPreferences. updateTime reads them on every tick to decide
     * whether the weekday row and seconds are drawn.
     */
    static boolean showWeekday = true;
    static boolean showSeconds = true;
    /**
     * Static references to views in the current layout, reassigned by bindViews on each
     * refreshDisplay. The static update methods use them without an Activity reference.
     */
    private static RotateableView hourTens;
    private static RotateableView hourOnes;
    private static RotateableView minuteTens;
    private static RotateableView minuteOnes;
    private static RotateableView secondTens;
    private static RotateableView secondOnes;
    private static RotateableView smallDot;
    public static RotateableView nextAlarm;
    /**
     * Set to this activity in onCreate. The static update methods cast it to Activity to look up
     * views.
     */
    private static Context context;
    public static Calendar calendar;
    public static int hours;
    public static int minutes;
    public static int seconds;
    /**
     * Cleared in onPause so that clockRunnable stops rescheduling itself after its next tick.
     */
    private static boolean isResumed;
    private static Handler handler;
    private static String timeFormat;
    private static WindowManager.LayoutParams windowLayoutParams;
    private static int screenHeight;
    /**
     * Scales scroll distance into brightness change in onScroll.
     */
    private static float brightnessScale = 0.85f;
    private static GestureDetector gestureDetector;

    /**
     * Per-instance guard so onResume calls setContentView only on the first resume. A later
     * preference change picks a different layout only after the activity is recreated.
     */
    private boolean layoutInflated = false;
    private static RotateableView currentWeekdayView;

    /**
     * Screen-on minutes used off the charger and on the charger. The battery receiver multiplies
     * them into screenTimeoutMillis, and a value of 0 disables the timeout.
     */
    static long batteryModeMinutes = 5;
    static long chargeModeMinutes = 5;

    /**
     * Starts at 5 minutes and is overwritten by batteryReceiver for charging, full, discharging or
     * not-charging states.
     */
    static long screenTimeoutMillis = 300000;
    private static boolean screenTimeoutDisabled;
    private static int hourTensDigit, hourOnesDigit, minuteTensDigit, minuteOnesDigit, secondTensDigit, secondOnesDigit;

    /**
     * Redraws the clock and, while the activity is resumed, posts itself again. Because it always
     * passes the static lastUpdateTime, the timeout check measures time since the last
     * refreshDisplay, not since the previous tick.
     */
    private static Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            updateTime(lastUpdateTime);
            if(isResumed) {
                // 993 ms is just under a second, so, barring scheduling delays, no displayed
                // second is skipped between two ticks.
                handler.postDelayed(clockRunnable, 993);
            }
        }
    };

    /**
     * Timestamp of the last refreshDisplay. It is the start point of the keep-screen-on timeout.
     */
    static long lastUpdateTime;
    private static IntentFilter batteryIntentFilter;

    /**
     * Keeps the screen on, rebinds views, updates the alarm icon, resets the timeout start and
     * draws at once. It then replaces any pending tick with a fresh loop.
     */
    private void refreshDisplay() {
        findViewById(R.id.screenControlLayout).setKeepScreenOn(true);
        bindViews();
        updateNextAlarmIcon();
        lastUpdateTime = System.currentTimeMillis();
        updateTime(lastUpdateTime);

        // Removing pending callbacks first stops repeated refreshes from starting several parallel
        // tick loops.
        handler.removeCallbacks(clockRunnable);
        handler.post(clockRunnable);
    }

    /**
     * Reads the current time, splits hours, minutes and seconds into digits, and sets each digit
     * image. It then updates the seconds, weekday and AM/PM areas, and clears keep-screen-on once
     * the timeout has passed.
     */
    private static void updateTime(long lastUpdateTime) {
        long now = System.currentTimeMillis();
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        hours = calendar.get(Calendar.HOUR_OF_DAY);
        minutes = calendar.get(Calendar.MINUTE);
        seconds = calendar.get(Calendar.SECOND);

        // timeFormat only ever holds one of the two literals assigned in loadPreferences, so these
        // identity checks select the branch. With any other value the hour digits keep their
        // previous values.
        if (timeFormat == "kk:mm") {
            hourTensDigit = hours / 10;
            hourOnesDigit = hours % 10;
        } else if(timeFormat == "h:mm aa") {
            // Twelve-hour mapping: hour 0 shows as 12, hours 1 to 12 show unchanged, and later
            // hours subtract 12. For example, 15 becomes 3, giving tens 0 and ones 3.
            if (hours == 0) {
                hourTensDigit = 1;
                hourOnesDigit = 2;
            } else if (hours <= 12) {
                hourTensDigit = hours / 10;
                hourOnesDigit = hours % 10;
            } else {
                hourTensDigit = (hours - 12) / 10;
                hourOnesDigit = (hours - 12) % 10;
            }
        }

        minuteTensDigit = minutes / 10;
        minuteOnesDigit = minutes % 10;

        secondTensDigit = seconds / 10;
        secondOnesDigit = seconds % 10;

        // A zero tens digit is drawn with the dark 8 image rather than a green 0, so 9:05 appears
        // with an unlit leading position.
        if (hourTensDigit == 0) {
            hourTens.setImageSrc(R.drawable.green_dark_8);
        } else {
            hourTens.setImageSrc(getGreenDigitRes(hourTensDigit));
        }

        hourOnes.setImageSrc(getGreenDigitRes(hourOnesDigit));
        minuteTens.setImageSrc(getGreenDigitRes(minuteTensDigit));
        minuteOnes.setImageSrc(getGreenDigitRes(minuteOnesDigit));

        // Runs on every tick, so a preference change applies within a second.
        updateSecondsVisibility();
        updateWeekdaysVisibility();
        if(showWeekday) {
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            updateWeekdays(day);
        }

        boolean isMorning = (calendar.get(Calendar.AM_PM) == Calendar.AM);
        updateAmPm(isMorning);

        // The window of 999 ms on each side is about two seconds wide, so at least one tick of
        // roughly one second lands in it. With a 300000 ms timeout, keep-screen-on is cleared when
        // 299001 to 300999 ms have passed since the last refresh. After that the system's own
        // screen timeout applies.
        if (screenTimeoutDisabled == false &&
                now - lastUpdateTime >= screenTimeoutMillis - 999 && now - lastUpdateTime <= screenTimeoutMillis + 999) {
            ((Activity) context).findViewById(R.id.screenControlLayout).setKeepScreenOn(false);
        }
    }

    /**
     * Must run after setContentView, because updateTime dereferences these static fields.
     */
    private void bindViews()
    {
        hourTens = findViewById(R.id.hour1);
        hourOnes = findViewById(R.id.hour2);
        minuteTens = findViewById(R.id.minute1);
        minuteOnes = findViewById(R.id.minute2);
        secondTens = findViewById(R.id.second1);
        secondOnes = findViewById(R.id.second2);
        smallDot = findViewById(R.id.smalldot);
        nextAlarm = findViewById(R.id.nextAlarm);
    }

    /**
     * Reads display preferences on each resume. A non-numeric battery_mode or charge_mode string
     * makes Long.parseLong throw NumberFormatException.
     */
    private void loadPreferences() {
        showWeekday = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_weekday", true);
        showSeconds = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_secends", true);
        // The literal chosen here is the exact object compared by identity in updateTime and
        // updateSecondsVisibility.
        timeFormat = AlarmDao.is24HourMode(context) ? "kk:mm" : "h:mm aa";
        batteryModeMinutes = Long.parseLong(PreferenceManager.getDefaultSharedPreferences(context).getString("battery_mode", "5"));
        // On the charger the default is 0 minutes, which the battery receiver treats as no
        // timeout.
        chargeModeMinutes = Long.parseLong(PreferenceManager.getDefaultSharedPreferences(context).getString("charge_mode", "0"));
    }

    /**
     * Shows the lit ring when either a scheduled alarm or a pending snooze exists, and the dark
     * ring otherwise.
     */
    private void updateNextAlarmIcon()
    {
        if (AlarmDao.hasScheduledAlarm(context) || AlarmDao.hasPendingSnooze(context)) {
            nextAlarm.setImageSrc(R.drawable.green_ring_light);
        } else {
            nextAlarm.setImageSrc(R.drawable.green_ring_dark);
        }
    }

    /**
     * Dims all seven weekday images first, then lights the one for the given Calendar day. This
     * way the previous day is cleared at midnight.
     */
    private static void updateWeekdays(int day)
    {
        ((RotateableView) ((Activity) context).findViewById(R.id.sun)).setImageSrc(R.drawable.green_weekday_dark1);
        ((RotateableView)((Activity)context).findViewById(R.id.mon)).setImageSrc(R.drawable.green_weekday_dark2);
        ((RotateableView)((Activity)context).findViewById(R.id.tue)).setImageSrc(R.drawable.green_weekday_dark3);
        ((RotateableView)((Activity)context).findViewById(R.id.wen)).setImageSrc(R.drawable.green_weekday_dark4);
        ((RotateableView)((Activity)context).findViewById(R.id.thu)).setImageSrc(R.drawable.green_weekday_dark5);
        ((RotateableView)((Activity)context).findViewById(R.id.fri)).setImageSrc(R.drawable.green_weekday_dark6);
        ((RotateableView)((Activity)context).findViewById(R.id.srt)).setImageSrc(R.drawable.green_weekday_dark7);
        // Calendar.DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7). Any other value leaves all
        // days dark.
        switch(day)
        {
            case Calendar.SUNDAY:
                currentWeekdayView = ((Activity)context).findViewById(R.id.sun);
                currentWeekdayView.setImageSrc(R.drawable.green_weekday_light1);
                break;
            case Calendar.MONDAY:
                currentWeekdayView = ((Activity)context).findViewById(R.id.mon);
                currentWeekdayView.setImageSrc(R.drawable.green_weekday_light2);
                break;
            case Calendar.TUESDAY:
                currentWeekdayView = ((Activity)context).findViewById(R.id.tue);
                currentWeekdayView.setImageSrc(R.drawable.green_weekday_light3);
                break;
            case Calendar.WEDNESDAY:
                currentWeekdayView = ((Activity)context).findViewById(R.id.wen);
                currentWeekdayView.setImageSrc(R.drawable.green_weekday_light4);
                break;
            case Calendar.THURSDAY:
                currentWeekdayView = ((Activity)context).findViewById(R.id.thu);
                currentWeekdayView.setImageSrc(R.drawable.green_weekday_light5);
                break;
            case Calendar.FRIDAY:
                currentWeekdayView = ((Activity)context).findViewById(R.id.fri);
                currentWeekdayView.setImageSrc(R.drawable.green_weekday_light6);
                break;
            case Calendar.SATURDAY:
                currentWeekdayView = ((Activity)context).findViewById(R.id.srt);
                currentWeekdayView.setImageSrc(R.drawable.green_weekday_light7);
                break;
            default:
                break;
        }
    }

    /**
     * Three cases. Without seconds in 12-hour mode, the am_sec area stays visible for AM/PM, but
     * the seconds show placeholders. Without seconds in 24-hour mode, the area is removed.
     * Otherwise the area is visible with live seconds.
     */
    private static void updateSecondsVisibility()
    {
        if (showSeconds == false && timeFormat == "h:mm aa")
        {
            ((Activity) context).findViewById(R.id.am_sec).setVisibility(View.VISIBLE);
            hideSecondsDigits();
        }
        else if (showSeconds == false && timeFormat == "kk:mm")
        {
            ((Activity) context).findViewById(R.id.am_sec).setVisibility(View.GONE);
        }
        else {
            ((Activity) context).findViewById(R.id.am_sec).setVisibility(View.VISIBLE);
            showSecondsDigits();
        }
    }

    /**
     * Passing -1 reaches the default branch of getSmallDigitRes, which returns the dark 8
     * placeholder for both positions.
     */
    private static void hideSecondsDigits() {
        secondTens.setImageSrc(getSmallDigitRes(-1));
        secondOnes.setImageSrc(getSmallDigitRes(-1));
        smallDot.setVisibility(View.INVISIBLE);
    }

    /**
     * Uses the digits computed earlier in the same updateTime call, so it must run after they are
     * set.
     */
    private static void showSecondsDigits() {
        secondTens.setImageSrc(getSmallDigitRes(secondTensDigit));
        secondOnes.setImageSrc(getSmallDigitRes(secondOnesDigit));
        smallDot.setVisibility(View.VISIBLE);
    }

    /**
     * In 12-hour mode it lights AM or PM. In 24-hour mode both are drawn dark.
     */
    static void updateAmPm(boolean isMorning)
    {
        if (AlarmDao.is24HourMode(context) == false) {
            if (isMorning) {
                ((RotateableView) ((Activity) context).findViewById(R.id.am)).setImageSrc(R.drawable.greenam);
                ((RotateableView) ((Activity) context).findViewById(R.id.pm)).setImageSrc(R.drawable.greenpm_dark);
            } else {
                ((RotateableView) ((Activity) context).findViewById(R.id.am)).setImageSrc(R.drawable.greenam_dark);
                ((RotateableView) ((Activity) context).findViewById(R.id.pm)).setImageSrc(R.drawable.greenpm);
            }
        } else {
            ((RotateableView) ((Activity) context).findViewById(R.id.am)).setImageSrc(R.drawable.greenam_dark);
            ((RotateableView) ((Activity) context).findViewById(R.id.pm)).setImageSrc(R.drawable.greenpm_dark);
        }
    }

    /**
     * Maps 0 to 9 to large digit images. Any other value returns 0, which is not a drawable id.
     */
    private static int getGreenDigitRes(int digit) {
        switch (digit) {
            case 0:
                return R.drawable.green0;
            case 1:
                return R.drawable.green1;
            case 2:
                return R.drawable.green2;
            case 3:
                return R.drawable.green3;
            case 4:
                return R.drawable.green4;
            case 5:
                return R.drawable.green5;
            case 6:
                return R.drawable.green6;
            case 7:
                return R.drawable.green7;
            case 8:
                return R.drawable.green8;
            case 9:
                return R.drawable.green9;

            default:
                return 0;
        }
    }

    /**
     * Maps 0 to 9 to small digit images. Any other value, such as -1 from hideSecondsDigits,
     * yields the dark 8 placeholder.
     */
    private static int getSmallDigitRes(int digit) {
        switch (digit) {
            case 0:
                return R.drawable.small_green0;
            case 1:
                return R.drawable.small_green1;
            case 2:
                return R.drawable.small_green2;
            case 3:
                return R.drawable.small_green3;
            case 4:
                return R.drawable.small_green4;
            case 5:
                return R.drawable.small_green5;
            case 6:
                return R.drawable.small_green6;
            case 7:
                return R.drawable.small_green7;
            case 8:
                return R.drawable.small_green8;
            case 9:
                return R.drawable.small_green9;

            default:
                return R.drawable.small_green_dark_8;
        }
    }

    private static void updateWeekdaysVisibility()
    {
        if(!showWeekday)
        {
            ((Activity)context).findViewById(R.id.weekdays_container).setVisibility(View.INVISIBLE);
        }
        else
        {
            ((Activity)context).findViewById(R.id.weekdays_container).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks the timeout from the charging state and refreshes the display only when the status
     * value changes.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent batteryStatusIntent) {
            if (batteryStatusIntent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                int status = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                // Charging and full both use chargeModeMinutes. With 0 minutes the product is 0
                // and the timeout is disabled. For example, 10 minutes gives 600000 ms.
                if (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL) {
                    screenTimeoutMillis = chargeModeMinutes * DateUtils.MINUTE_IN_MILLIS;
                    if (screenTimeoutMillis == 0) {
                        screenTimeoutDisabled = true;
                    } else {
                        screenTimeoutDisabled = false;
                    }
                } else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING || status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
                    screenTimeoutMillis = batteryModeMinutes * DateUtils.MINUTE_IN_MILLIS;
                    if (screenTimeoutMillis == 0) {
                        screenTimeoutDisabled = true;
                    } else {
                        screenTimeoutDisabled = false;
                    }
                }

                // batteryStatus starts at 0. ACTION_BATTERY_CHANGED is a sticky broadcast, so
                // registering in onResume delivers the current status and usually triggers one
                // refresh. Repeated broadcasts with the same status, such as level changes, do not
                // reset the timeout.
                if (batteryStatus != status) {
                    refreshDisplay();
                    batteryStatus = status;
                }
            }
        }
    };

    static int batteryStatus;

    @Override
    public Uri getReferrer() {
        // With no intent extras there is no referrer to report, and the method returns null before
        // any other check.
        if (getIntent() == null || getIntent().getExtras() == null) {
            return null;
        }

        // From API 22 the platform method is used. Older versions read the referrer extras
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return super.getReferrer();
        }

        Intent intent = getIntent();
        // Tries the Uri extra first, then falls back to parsing the string name extra.
        Uri result = (Uri)intent.getExtras().get("android.intent.extra.REFERRER");
        if (result == null) {
            String value = intent.getStringExtra("android.intent.extra.REFERRER_NAME");
            if (value != null) {
                try {
                    return Uri.parse(value);
                } catch (ParseException e) {

                    return null;
                }
            }
        }
        return result;
    }

    private GoogleApiClient googleApiClient;

    private String indexTitle;
    private String indexDescription;
    private Uri appUri;

    /**
     * Builds a completed VIEW action for app indexing from the title, description and URI set in
     * onCreate. onStart and onStop each build a fresh one.
     */
    public Action createAppIndexAction() {
        Thing indexable = new Thing.Builder()
                .setName(indexTitle)
                .setDescription(indexDescription)
                .setUrl(appUri)
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(indexable)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        OverlayPermissionHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DeskClock", "deskclock create");


        // The client is connected in onStart and disconnected in onStop.
        googleApiClient = new GoogleApiClient.Builder(DeskClock.this).addApi(AppIndex.API).build();
        String packageName = DeskClock.this.getPackageName();

        appUri = Uri.parse("http://www.clockapp.example/" + packageName);

        indexTitle = getString(R.string.app_index_title);
        indexDescription = getString(R.string.app_index_desc);

        /** Referrer **/
        Uri uri = getReferrer();
        HashMap<String, String> properties = new HashMap<String, String>();
        // Classifies the launch source: http or https referrers as Deep_Link, an android-app
        // referrer from the Google search app as App_Index, and no referrer as Icon. Other
        // referrers add no entry.
        if (uri != null) {
            if (uri.getScheme().equals("http") || uri.getScheme().equals("https")) {
                Log.e("Deep_Link_Web_Referrer",uri.getHost());
                properties.put("Referrer", "Deep_Link");
            } else if (uri.getScheme().equals("android-app")) {
                if ("com.google.android.googlequicksearchbox".equals(AndroidAppUri.newAndroidAppUri(uri).getPackageName())) {
                    properties.put("Referrer", "App_Index");
                }
            }
        } else {
            properties.put("Referrer", "Icon");
        }

        // Must be set before onResume, because loadPreferences and all static view updates use it.
        context = this;

        batteryIntentFilter = new IntentFilter();
        batteryIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);

        handler = new Handler();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Screen height in pixels divides the scroll distance in onScroll, so a full-height swipe
        // changes brightness by about brightnessScale.
        screenHeight = metrics.heightPixels;

        gestureDetector = new GestureDetector(getApplicationContext(), this);

        // The overlay permission prompt is considered only when at least one alarm exists. The
        // cursor is closed right after counting.
        Cursor alarms = AlarmDao.getAlarmsCursor(getContentResolver());
        if (alarms.getCount() > 0)
            OverlayPermissionHelper.showOverlayPermissionPromptIfNeeded(this);
        alarms.close();
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent startEvent, MotionEvent endEvent, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    @Override
    public boolean onScroll(MotionEvent startEvent, MotionEvent endEvent, float distanceX, float distanceY) {
        // distanceY is positive when the finger moves up. Halving it makes brightening slower than
        // dimming.
        if (distanceY > 0)
            distanceY = distanceY / 2;
        // Example with a screen height of 2000: an upward scroll of 100 is halved to 50 and adds
        // 0.85*50/2000 = 0.02125. A downward scroll of 100 subtracts 0.0425.
        windowLayoutParams.screenBrightness += brightnessScale * distanceY / screenHeight;
        // The value is clamped to 0.01 to 1.0, so the screen never goes fully dark.
        if (windowLayoutParams.screenBrightness >= 1.0) {
            windowLayoutParams.screenBrightness = 1.0f;
        } else if (windowLayoutParams.screenBrightness <= 0.01) {
            windowLayoutParams.screenBrightness = 0.01f;
        }
        // Uses the params fetched in onResume, so onResume must run before any scroll.
        getWindow().setAttributes(windowLayoutParams);

        refreshDisplay();

        // Stores the new value so onPause can persist it through AlarmSettings.saveBrightness.
        AlarmSettings.brightness = windowLayoutParams.screenBrightness;

        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back finishes the activity directly instead of using the default key handling.
                finish();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items added still allows onMenuOpened and onOptionsMenuClosed to
        // refresh the display.
        return true;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        refreshDisplay();
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        refreshDisplay();
        super.onOptionsMenuClosed(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item ids 2 and 3 open the alarm list and settings. Other ids are ignored, and false is
        // always returned.
        switch (item.getItemId()) {
            case 2:
                startActivity(new Intent(this, AlarmClock.class));
                break;
            case 3:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the tick loop from posting itself again.
        isResumed = false;

        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered.
        // The exception is caught and only printed.
        try{
            unregisterReceiver(this.batteryReceiver);
        }catch(Exception e ){
            e.printStackTrace();
        }
        // Persists the brightness set by scrolling so that onResume can restore it.
        AlarmSettings.saveBrightness(context);
    }

    private void handlePortrait() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;

        loadPreferences();
        // Chooses the layout from the preferences just loaded. Only 24-hour mode without seconds
        // uses desk_clock_no_sec.
        if (!layoutInflated) {
            layoutInflated = true;
            if (showSeconds == false && timeFormat.equals("h:mm aa")) {
                setContentView(R.layout.desk_clock);
            } else if (showSeconds == false && timeFormat.equals("kk:mm")) {
                setContentView(R.layout.desk_clock_no_sec);
            } else {
                try {
                    setContentView(R.layout.desk_clock);
                } catch (Exception e) {
                }
            }

            {

                View settingButton = findViewById(R.id.btn_setting);
                // Each button is wired only if the inflated layout contains it. A click logs an
                // analytics event and then opens the target screen.
                if(settingButton!=null){
                    settingButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AutopilotManager.getInstance().logEventToAllTopics("setting_click");
                            AutopilotManager.getInstance().onSettingClick();
                            startActivity(new Intent(DeskClock.this, SettingsActivity.class));
                        }
                    });
                }

                View alarmButton = findViewById(R.id.btn_alarm);
               if(alarmButton!=null){
                   alarmButton.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View view) {
                           AutopilotManager.getInstance().logEventToAllTopics("alarm_click");
                           AutopilotManager.getInstance().onAlarmClick();
                           startActivity(new Intent(DeskClock.this, AlarmClock.class));
                       }
                   });
               }
            }
        }

        // Loads the saved brightness and applies it to the window. The same params object is kept
        // for onScroll to modify.
        AlarmSettings.loadBrightness(context);
        windowLayoutParams = getWindow().getAttributes();
        windowLayoutParams.screenBrightness = AlarmSettings.brightness;
        getWindow().setAttributes(windowLayoutParams);

        // Registering triggers an immediate delivery of the sticky battery broadcast to
        // batteryReceiver.
        registerReceiver(batteryReceiver, batteryIntentFilter);

        if (Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation) {
            handlePortrait();
        }

        // Binds views and starts the tick loop. It must follow setContentView and loadPreferences.
        refreshDisplay();
        findViewById(R.id.screenControlLayout).setKeepScreenOn(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The app indexing view is started only after the client connects. onStop ends it before
        // disconnecting.
        googleApiClient.connect();

        AppIndex.AppIndexApi.start(googleApiClient, createAppIndexAction());
        AutopilotManager.getInstance().logEventToAllTopics("homepage_show");
        AutopilotManager.getInstance().logTopicEvent("", "homepage_show_54");
    }

    @Override
    protected void onStop() {
        AppIndex.AppIndexApi.end(googleApiClient, createAppIndexAction());
        googleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch resets the timeout and keeps the screen on before passing the event to the
        // gesture detector for brightness scrolls.
        refreshDisplay();
        return gestureDetector.onTouchEvent(event);
    }
}
