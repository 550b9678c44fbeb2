/*
 * Tracks at most one toast: setting a new one cancels the previous one, and cancelToast clears it.
 */
package com.ralraria.alarmclock.settingwidgets;

import android.widget.Toast;

public class ToastHolder {
	private static Toast currentToast;

	public static void cancelToast() {
		if (currentToast != null)
			currentToast.cancel();
		currentToast = null;
	}

	public static void setToast(Toast toast) {
		if (currentToast != null)
			currentToast.cancel();
		currentToast = toast;
	}
}
