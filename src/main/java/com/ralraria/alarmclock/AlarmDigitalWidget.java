/*
 * Answers every widget update request by asking a fresh Alarm4Widget for an immediate redraw,
 * rather than drawing anything here.
 */
package com.ralraria.alarmclock;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * The home-screen clock widget. AlarmWidgetUpdater draws every placed instance; Alarm4Widget
 * draws them at once and then keeps them current once a minute.
 */
public class AlarmDigitalWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// The appWidgetIds are not passed on, so this one call stands for any batch of ids the
		// system names.
		new Alarm4Widget().scheduleInstantUpdate(context);
	}
}
