/*
 * Looks up the Google advertising ID on a TaskScheduler task and passes the ID to a callback only
 * when it is non-empty. Any failure, and any call on the main thread, yields an empty string
 * instead.
 */
package net.vallara.autopilot.core.device;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import app.util.Logger;
import app.util.TaskScheduler;
import net.vallara.autopilot.module.base.playback.PlaybackState;

class GoogleAdIdProvider {

	static String getGoogleAdId(Context context) {
		return fetchGoogleAdId(context);
	}

	private static String fetchGoogleAdId(Context context) {
		// The advertising ID lookup blocks, so a call from the main looper is logged and answered
		// with "".
		if (Looper.getMainLooper() == Looper.myLooper()) {
			Logger.wtf("err : getGoogleAdId in the mainThread");
			return "";
		}

		String gadid = "";

		try {
			AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
			if (info != null) {
				gadid = info.getId();
			}
		} catch (Throwable ignored) {
		}

		if (TextUtils.isEmpty(gadid)) {
			gadid = "";
		}

		return gadid;
	}

	static void requestGoogleAdId(final Context context, final PlaybackState.StringCallback errorCallback) {
		TaskScheduler.scheduleNow(new Runnable() {
			@Override
			public void run() {
				String gadid = getGoogleAdId(context);
				// An empty ID or a null callback means the callback is never invoked.
				if (!TextUtils.isEmpty(gadid) && errorCallback != null) {
					errorCallback.onResult(gadid);
				}
			}
		});
	}
}
