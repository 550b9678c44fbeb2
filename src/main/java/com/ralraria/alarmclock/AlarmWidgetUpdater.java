/*
 * Draws the current time, weekday and next alarm time onto every placed digital alarm widget,
 * using one drawable per digit. updateAllWidgets is the entry point. It takes the application
 * context from HSApplication, looks up the ids of all AlarmDigitalWidget instances and stores the
 * manager and ids in fields. It then calls updateWidgets, which builds one RemoteViews per id and
 * pushes it through updateWidget. Hours, minutes and the next alarm are split into tens and ones
 * digits and mapped to images, with 12h or 24h layout chosen by AlarmDao.is24HourMode. Screen size
 * is written to the static fields of AlarmState.
 */
package com.ralraria.alarmclock;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.ralraria.alarmclock.state.AlarmState;
import com.tormerio.app.framework.HSApplication;

import java.util.Calendar;

public class AlarmWidgetUpdater {

    /**
     * Created eagerly when the class loads; the constructor is private, so getInstance is the only
     * way to reach this object.
     */
    private static AlarmWidgetUpdater INSTANCE = new AlarmWidgetUpdater();

    /**
     * Set by updateAllWidgets and read by updateWidgets and updateWidget, so every caller of the
     * singleton shares it and updateWidgets depends on updateAllWidgets having run first.
     */
    private AppWidgetManager appWidgetManager;
    private int[] appWidgetIds;

    private AlarmWidgetUpdater() {

    }

    /**
     * Sends the finished RemoteViews for one id, which replaces whatever that widget showed
     * before.
     */
    private void updateWidget(int widgetId, RemoteViews views) {
        Log.d("widget", "--------enabledUpdateWidget-------");
        appWidgetManager.updateAppWidget(widgetId, views);
    }

    public static AlarmWidgetUpdater getInstance() {
        return INSTANCE;
    }

    /**
     * Stores the screen size in AlarmState with screenWidth as the shorter side and screenHeight as
     * the longer, whatever the current orientation.
     */
    private void updateDisplayMetrics(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        AlarmState.screenWidth = dm.widthPixels; // 获取屏幕分辨率宽度
        AlarmState.screenHeight = dm.heightPixels;
        // Only a landscape reading is swapped; a square screen with equal sides is left as is.
        if (AlarmState.screenHeight < AlarmState.screenWidth) {
            // Swaps the two values without a temporary. For example, width 1280 and height 720
            // give screenHeight 2000, then screenWidth 2000-1280=720, then screenHeight 2000-720=1280.
            AlarmState.screenHeight += AlarmState.screenWidth;
            AlarmState.screenWidth = AlarmState.screenHeight - AlarmState.screenWidth;
            AlarmState.screenHeight -= AlarmState.screenWidth;
        }

        Log.d("widget", "height = " + AlarmState.screenHeight + " width = " + AlarmState.screenWidth + " screenHeight = " + dm.heightPixels + " screenwidth = " + dm.widthPixels);
    }

    private void initAppWidgetManager(Context context) {
        // The application context is used, so the manager does not hold on to a shorter-lived
        // context.
        appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
    }


    // Every resolution ends up as a non-button widget.
    private boolean isButtonWidget() {
        // Reads the sides stored by updateDisplayMetrics, so it must be called after that method.
        switch (AlarmState.screenWidth) {
            case 320:
                if (AlarmState.screenHeight == 480) {
                } else if (AlarmState.screenHeight == 800) {
                } else {
                    return false;
                }
                break;
            case 480:
                if (AlarmState.screenHeight == 480) {
                } else if (AlarmState.screenHeight == 800) {
                } else if (AlarmState.screenHeight == 960) {
                } else if (AlarmState.screenHeight == 854) {
                } else {
                    return false;
                }
                break;
            case 540:
                if (AlarmState.screenHeight == 960) {
                } else {
                    return false;
                }
                break;
            default:
                return false;
        }

        return false;
    }

    /**
     * Splits the hour into a tens and a ones image. For example, hour 9 gives first 0, so the tens
     * slot gets the dark 8 image and the ones slot gets digit 9. Hour 12 gives images 1 and 2.
     */
    private void setBigHour(Context context, final RemoteViews views, Calendar calendar, int hour) {
        int first = hour / 10;
        if (first != 0) {
            views.setImageViewResource(R.id.large_hour_first, getDigitImage(context, first, true));
        } else {
            views.setImageViewResource(R.id.large_hour_first, R.drawable.widget_bignum_8_dark_1280x720);
        }
        views.setImageViewResource(R.id.large_hour_second, getDigitImage(context, hour % 10, true));
    }

    /**
     * Screen metrics and the manager are refreshed on each pass. An empty id array pushes nothing.
     */
    private void updateWidgets(Context context) {
        Log.d("widget", "---------updateWidgets onstart!----------- allWidgetIds = " + appWidgetIds);
        for (int appWidgetId : appWidgetIds) {
            updateDisplayMetrics(context);
            Log.d("widget", "-----------service package name is " + context.getPackageName());
            initAppWidgetManager(context);
            // A fresh RemoteViews is built for each id, so no image set for one widget carries
            // over to the next.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.alarm_widget_digital);
            if (isButtonWidget()) {
                Log.d("widget", "-------isButtonWidget-------");
            } else {
                Log.d("widget", "-------not ButtonWidget-------");
                // Background, large colon and weekday are set first. The time images below fill in
                // the rest of this layout.
                views.setImageViewResource(R.id.bg, R.drawable.widget_bg_new);
                views.setImageViewResource(R.id.large_dot, R.drawable.widget_bigdot_1280x720);
                views.setViewVisibility(R.id.weekday, View.VISIBLE);

                boolean is24HourFormatByUser = AlarmDao.is24HourMode(context);
                long time = System.currentTimeMillis();
                final Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(time);
                int weekday = calendar.get(Calendar.DAY_OF_WEEK);
                int hour;
                int minute = calendar.get(Calendar.MINUTE);
                if (is24HourFormatByUser) {
                    // 24h format: display the hour of day and the dark AM image
                    hour = calendar.get(Calendar.HOUR_OF_DAY);//当前的小时  
                    setBigHour(context, views, calendar, hour);
                    int apmImage = getApmImage(0, true, true);
                    views.setImageViewResource(R.id.bigapm, apmImage);
                } else {
                    // 12h format: display the hour and the AM/PM image
                    int ampm = calendar.get(Calendar.AM_PM);//0表示上午，1表示下午（判断是上午还是下午）
                    // Calendar.HOUR runs 0 to 11, so midnight and noon both read 0 and are shown
                    // as 12. For example, 12:30 PM gives HOUR 0, which becomes 12.
                    hour = calendar.get(Calendar.HOUR);//当前的小时      
                    if (hour == 0) {
                        hour = 12;
                    }
                    setBigHour(context, views, calendar, hour);
                    // AM_PM is 0 before noon and 1 after, which getApmImage maps to the large AM
                    // or PM image.
                    int apmImage = getApmImage(ampm, false, true);
                    views.setImageViewResource(R.id.bigapm, apmImage);
                }
                int weekdayImageId = getWeekdayImage(context, weekday);
                views.setImageViewResource(R.id.weekday, weekdayImageId);
                // Unlike the hour, the minute keeps its leading zero. For example, minute 7 shows
                // the images 0 and 7.
                views.setImageViewResource(R.id.large_minute_first, getDigitImage(context, minute / 10, true));
                views.setImageViewResource(R.id.large_minute_second, getDigitImage(context, minute % 10, true));
                //if there has next alert on,show it
                long nextAlert = AlarmDao.getNextAlarmTime(context);
                // Long.MAX_VALUE is treated as "no upcoming alarm". Every small slot then gets a
                // dark placeholder image and the SmallImage group is hidden.
                if (nextAlert == Long.MAX_VALUE) {
                    views.setImageViewResource(R.id.littlebell, R.drawable.widget_smallbell_dark_1280x720);
                    views.setImageViewResource(R.id.hourfirst, R.drawable.widget_smallnum_8_dark_1280x720);
                    views.setImageViewResource(R.id.hoursecond, R.drawable.widget_smallnum_8_dark_1280x720);
                    views.setImageViewResource(R.id.minutefirst, R.drawable.widget_smallnum_8_dark_1280x720);
                    views.setImageViewResource(R.id.minutesecond, R.drawable.widget_smallnum_8_dark_1280x720);
                    views.setImageViewResource(R.id.smalldot, R.drawable.widget_smalldot_dark_1280x720);
                    views.setImageViewResource(R.id.smallapm, R.drawable.widget_smallam_dark_1280x720);
                    views.setViewVisibility(R.id.SmallImage, View.GONE);
                } else {
                    views.setViewVisibility(R.id.SmallImage, View.VISIBLE);
                    // The same Calendar is reused for the alarm time. All current-time fields were
                    // already read above, so overwriting it here loses nothing.
                    calendar.setTimeInMillis(nextAlert);
                    minute = calendar.get(Calendar.MINUTE);
                    views.setImageViewResource(R.id.littlebell, R.drawable.widget_smallbell_1280x720);
                    hour = calendar.get(Calendar.HOUR_OF_DAY);
                    Log.d("widget", "-----hour----" + hour);
                    if (is24HourFormatByUser) {
                        Log.d("widget", "-----b24----" + hour);
                        views.setImageViewResource(R.id.smallapm, R.drawable.widget_smallam_dark_1280x720);
                    } else {

                        // Converts the 0 to 23 hour to 12h form. For example, 13 gives PM and then
                        // 1, 0 gives AM and then 12, and 12 gives PM, then 0, then 12.
                        if (hour >= 12) {
                            Log.d("widget", "---------pm--------" + hour);
                            views.setImageViewResource(R.id.smallapm, R.drawable.widget_smallpm_1280x720);
                        } else {
                            Log.d("widget", "---------am--------" + hour);
                            views.setViewVisibility(R.id.smallapm, View.VISIBLE);
                            views.setImageViewResource(R.id.smallapm, R.drawable.widget_smallam_1280x720);
                        }
                        if (hour >= 12) {
                            hour -= 12;
                        }
                        if (hour == 0) {
                            hour = 12;
                        }
                    }

                    // As with the large clock, a zero tens digit of the alarm hour is drawn with
                    // the dark 8 placeholder rather than a 0.
                    int first = hour / 10;
                    int second = hour % 10;
                    int third = minute / 10;
                    int fourth = minute % 10;
                    if (first == 0) {
                        views.setImageViewResource(R.id.hourfirst, R.drawable.widget_smallnum_8_dark_1280x720);
                    } else {
                        views.setImageViewResource(R.id.hourfirst, getDigitImage(context, first, false));
                    }

                    views.setImageViewResource(R.id.hoursecond, getDigitImage(context, second, false));
                    views.setImageViewResource(R.id.minutefirst, getDigitImage(context, third, false));
                    views.setImageViewResource(R.id.minutesecond, getDigitImage(context, fourth, false));
                    views.setImageViewResource(R.id.smalldot, R.drawable.widget_smalldot_1280x720);
                }

                Intent editIntent = new Intent(context, com.ralraria.alarmclock.AlarmClock.class);
                // Both PendingIntents use request code 0 but target different activities, so their
                // intents differ and neither replaces the other.
                PendingIntent editPendingIntent = PendingIntent.getActivity(context, 0, editIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.alertedit, editPendingIntent);

                Intent deskClockIntent = new Intent(context, com.ralraria.alarmclock.DeskClock.class);
                PendingIntent deskClockPendingIntent = PendingIntent.getActivity(context, 0, deskClockIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.mainshow, deskClockPendingIntent);

            }

            // Runs for every id in both branches, so each widget receives the views built in this
            // pass.
            updateWidget(appWidgetId, views);
        }

    }

    /**
     * Returns without touching any widget when the application context is not yet available.
     */
    public void updateAllWidgets() {
        Context context = HSApplication.getAppContext();
        if (context == null) {
            return;
        }
        appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, AlarmDigitalWidget.class);
        // Holds one id for each placed instance of this provider and is empty when none are
        // placed.
        appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
        Log.d("widget", "---------updateWidgets onstart!-----------");
        updateWidgets(context);
    }

    /**
     * Returns 0 when nothing matches, for example 24h mode with ampm 1. In 24h mode only ampm 0
     * gives an image, and this class always passes 0 in that mode.
     */
    private int getApmImage(int ampm, boolean is24HourFormatByUser, boolean large) {
        int ret = 0;
        if (is24HourFormatByUser) {
            if (ampm == 0) {
                if (large) {
                    ret = R.drawable.widget_am_dark_1280x720;
                } else {
                    ret = R.drawable.widget_smallam_dark_1280x720;
                }
            }
        } else {
            if (ampm == 0) {
                if (large) {
                    ret = R.drawable.widget_am_1280x720;
                } else {
                    ret = R.drawable.widget_smallam_1280x720;
                }
            } else if (ampm == 1) {
                if (large) {
                    ret = R.drawable.widget_pm_1280x720;
                } else {
                    ret = R.drawable.widget_smallpm_1280x720;
                }
            }
        }
        return ret;
    }

    /**
     * Maps 0 to 9 to the large or small digit drawable. Any other value returns 0, which is not a
     * valid drawable id. The context parameter is not read.
     */
    private int getDigitImage(Context context, int digit, boolean large) {
        int ret = 0;
        switch (digit) {
            case 1:
                ret = large ? R.drawable.widget_bignum_1_1280x720 : R.drawable.widget_smallnum_1_1280x720;
                break;
            case 2:
                ret = large ? R.drawable.widget_bignum_2_1280x720 : R.drawable.widget_smallnum_2_1280x720;
                break;
            case 3:
                ret = large ? R.drawable.widget_bignum_3_1280x720 : R.drawable.widget_smallnum_3_1280x720;
                break;
            case 4:
                ret = large ? R.drawable.widget_bignum_4_1280x720 : R.drawable.widget_smallnum_4_1280x720;
                break;
            case 5:
                ret = large ? R.drawable.widget_bignum_5_1280x720 : R.drawable.widget_smallnum_5_1280x720;
                break;
            case 6:
                ret = large ? R.drawable.widget_bignum_6_1280x720 : R.drawable.widget_smallnum_6_1280x720;
                break;
            case 7:
                ret = large ? R.drawable.widget_bignum_7_1280x720 : R.drawable.widget_smallnum_7_1280x720;
                break;
            case 8:
                ret = large ? R.drawable.widget_bignum_8_1280x720 : R.drawable.widget_smallnum_8_1280x720;
                break;
            case 9:
                ret = large ? R.drawable.widget_bignum_9_1280x720 : R.drawable.widget_smallnum_9_1280x720;
                break;
            case 0:
                ret = large ? R.drawable.widget_bignum_0_1280x720 : R.drawable.widget_smallnum_0_1280x720;
                break;
            default:
                break;

        }
        return ret;
    }

    /**
     * ret starts as the raw weekday, so a value outside SUNDAY to SATURDAY comes back unchanged.
     * Calendar.DAY_OF_WEEK only yields those seven values.
     */
    private int getWeekdayImage(Context context, int weekday) {
        int ret = weekday;
        switch (weekday) {
            case Calendar.SUNDAY:
                ret = R.drawable.widget_weekday_sun_1280x720;
                break;
            case Calendar.MONDAY:
                ret = R.drawable.widget_weekday_mon_1280x720;
                break;
            case Calendar.TUESDAY:
                ret = R.drawable.widget_weekday_tue_1280x720;
                break;
            case Calendar.WEDNESDAY:
                ret = R.drawable.widget_weekday_wed_1280x720;
                break;
            case Calendar.THURSDAY:
                ret = R.drawable.widget_weekday_thu_1280x720;
                break;
            case Calendar.FRIDAY:
                ret = R.drawable.widget_weekday_fri_1280x720;
                break;
            case Calendar.SATURDAY:
                ret = R.drawable.widget_weekday_sat_1280x720;
                break;
            default:
                break;
        }
        return ret;
    }
}
