/*
 * Treats every broadcast it receives the same way: it never looks at the intent's action and makes
 * one call to AlarmDao.setNextAlert.
 */
package com.ralraria.alarmclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * After a boot or a change of time, time zone or locale, the enabled alarms get their next times
 * again and the next alert is scheduled anew.
 */
public class AlarmInitReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmDao.setNextAlert(context);
    }
}
