/*
 * Keeps the clock widgets refreshed once a minute. scheduleInstantUpdate refreshes at once, then
 * sets an exact wake-up alarm for the start of the next minute. That alarm's broadcast carries a
 * special action, and onReceive answers it by starting a one-minute repeating alarm. Every
 * broadcast this receiver gets, whatever its action, posts a refresh of all widgets to the main
 * thread.
 */
package com.ralraria.alarmclock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.util.Log;

import java.util.Calendar;

public class Alarm4Widget extends BroadcastReceiver {
	
	public void scheduleDelayedUpdate(Context ctx, long delay) {
		Log.d("widget", "-----------setDelayUpdate-----------");
	    final AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
	    final Intent intent = new Intent(ctx, Alarm4Widget.class);
	    intent.setAction("com.ralraria.the_action_is_from_the_function_setDelayUpdate");
	    // Request code 0 is shared with the repeating alarm, but the action differs, so the two
	    // pending intents stay distinct, and a later delayed call replaces an earlier one.
	    final PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, intent, 0);
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	    	// delay is in seconds, so it is scaled to milliseconds.
	    	alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+(delay * 1000), pendingIntent);
		}else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+(delay * 1000), pendingIntent);
		}
	}

	public void scheduleInstantUpdate(Context ctx) {
		Log.d("widget", "-----------setInstantUpdate-----------");
		Intent intent = new Intent(ctx, Alarm4Widget.class);
		// A broadcast with no action, so onReceive only refreshes the widgets.
		ctx.sendBroadcast(intent);
		
		long time = System.currentTimeMillis();
		Calendar cal=Calendar.getInstance();
		cal.setTimeInMillis(time);
		int second = cal.get(Calendar.SECOND);
		// Aims one second past the next minute mark: at second 15 the delay is 46 s.
		long delay = (61-second);
		
		scheduleDelayedUpdate(ctx, delay);
	}
	
	public void scheduleRepeatingUpdate(Context ctx, long interval) {
	    final AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
	    final Intent intent = new Intent(ctx, Alarm4Widget.class);
	    final PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, intent, 0);
	    // Starts at the current time with a one-minute interval; its intent has no action, so
	    // these broadcasts refresh the widgets without rescheduling.
	    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), interval, pendingIntent);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the delayed alarm's action starts the repeating schedule.
		if ("com.ralraria.the_action_is_from_the_function_setDelayUpdate".equalsIgnoreCase(intent.getAction())) {
			scheduleRepeatingUpdate(context, DateUtils.MINUTE_IN_MILLIS);
			Log.d("widget", "------getBooleanExtra-----setRepeatUpdate-----------");
			intent.putExtra("fromDelay", false);
		}

		Handler handler = new Handler(Looper.getMainLooper());
		// Posting to the main looper runs the update on the main thread after onReceive returns.
		handler.post(new Runnable() {
			@Override
			public void run() {
				AlarmWidgetUpdater.getInstance().updateAllWidgets();
			}
		});
		Log.d("widget", "---------Alarm4Widget onReceive startService!-----------");
	}

}
