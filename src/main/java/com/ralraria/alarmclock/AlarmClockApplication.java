/*
 * The application class for the alarm clock. attachBaseContext installs MultiDex and starts the
 * analytics init trace. onCreate prepares notifications, registers this app's broadcast receivers
 * at runtime, initialises analytics, topic preloading and the update manager, logs an app-open
 * event, and listens for session start and end. onTerminate removes that session listener.
 */
package com.ralraria.alarmclock;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import com.ralraria.alarmclock.analytics.AnalyticsReporter;
import com.ralraria.alarmclock.analytics.AutopilotManager;
import com.tormerio.app.framework.HSApplication;
import com.tormerio.app.framework.SessionMonitor;

import hs.app.commons.data.NotificationData;
import hs.app.commons.notification.NotificationCenter;
import hs.app.commons.notification.NotificationObserver;

public class AlarmClockApplication extends HSApplication {

    /**
     * Registers four receivers on the application context with runtime filters.
     * RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out, while the system broadcasts
     * listed here still arrive.
     */
    private void registerReceivers() {
        //alarm receiver
        IntentFilter alarmReceiverFilter = new IntentFilter();
        // The alarm receiver takes the alarm, snooze, killed and cancel-snooze actions defined by
        // AlarmDao.
        alarmReceiverFilter.addAction(AlarmDao.ALARM_ALERT_ACTION);
        alarmReceiverFilter.addAction(AlarmDao.SNOOZE_ALARM_ALERT_ACTION);
        alarmReceiverFilter.addAction(AlarmDao.ALARM_KILLED_ACTION);
        alarmReceiverFilter.addAction(AlarmDao.CANCEL_SNOOZE_ACTION);
        ContextCompat.registerReceiver(getApplicationContext(), alarmReceiver, alarmReceiverFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);

        //AlarmInitReceiver
        IntentFilter alarmInitReceiverFilter = new IntentFilter();
        // Boot, clock, time zone and locale changes all go to the init receiver.
        alarmInitReceiverFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
        alarmInitReceiverFilter.addAction(Intent.ACTION_TIME_CHANGED);
        alarmInitReceiverFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        alarmInitReceiverFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        ContextCompat.registerReceiver(getApplicationContext(), alarmInitReceiver, alarmInitReceiverFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);

        //Widget
        IntentFilter digitalWidgetFilter = new IntentFilter();
        digitalWidgetFilter.addAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        ContextCompat.registerReceiver(getApplicationContext(), alarmDigitalWidget, digitalWidgetFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);

        // This filter has no actions added.
        IntentFilter alarm4widgetFilter = new IntentFilter();
        ContextCompat.registerReceiver(getApplicationContext(), alarm4Widget, alarm4widgetFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * One instance of each receiver lives as long as the application and is the one registered
     * above.
     */
    private AlarmReceiver alarmReceiver=new AlarmReceiver();
    private AlarmInitReceiver alarmInitReceiver = new AlarmInitReceiver();
    private AlarmDigitalWidget alarmDigitalWidget = new AlarmDigitalWidget();
    private Alarm4Widget alarm4Widget = new Alarm4Widget();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before any class from a secondary dex file is loaded.
        MultiDex.install(this);
        AutopilotManager.getInstance().observeInitTrace(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set up before the receivers are registered in the next step.
        NotificationHelper.getInstance().init(getApplicationContext());
        registerReceivers();
        HSApplication.AppLaunchInfo launchInfo = HSApplication.getLaunchInfo();
        AutopilotManager.getInstance().init(this, launchInfo);
        // Topics are preloaded only after the manager is initialised with the launch info.
        AutopilotManager.getInstance().preloadTopics();

        app.update.UpdateManager.init(this, appId);

        AnalyticsReporter.logEvent(getApplicationContext(), "main_app_open", null);

        // One listener is registered for both session events and tells them apart by name.
        NotificationCenter.addObserver(SessionMonitor.SESSION_START, sessionListener);
        NotificationCenter.addObserver(SessionMonitor.SESSION_END, sessionListener);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Removes the listener from every name it was registered under.
        NotificationCenter.removeObserver(sessionListener);
    }

    private NotificationObserver sessionListener = new NotificationObserver() {
        @Override
        public void onReceive(String name, NotificationData data) {
            if (SessionMonitor.SESSION_START.equals(name)) {
            } else if (SessionMonitor.SESSION_END.equals(name)) {
            }
        }
    };
}
