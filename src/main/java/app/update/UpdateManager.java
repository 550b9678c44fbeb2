/*
 * Tracks launch records in static fields and in a private preferences file. attach builds this
 * launch's record from the stored count and the last launch, and decides the install and update
 * records in memory. onApplicationCreate then writes all four values in one commit, and the
 * getters return what attach set. attach must run before onApplicationCreate and before any
 * getter, since until then the records are null; every method synchronizes on the class.
 */
package app.update;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the app's launch records: this launch (numbered from 1), the first launch of the install
 * and the first launch of the current version. Each record's toString() is the JSON that
 * HSApplication.AppLaunchInfo.parse reads.
 */
public class UpdateManager {
	private static final String PREFS_NAME = "app_update";
	private static final String LAUNCH_COUNT_KEY = "launchCount";
	private static final String INSTALL_INFO_KEY = "installInfo";
	private static final String UPDATE_INFO_KEY = "updateInfo";
	private static final String LAST_LAUNCH_INFO_KEY = "lastLaunchInfo";

	private static Application application;
	private static String appId;
	private static LaunchInfo launchInfo;
	private static LaunchInfo installInfo;
	private static LaunchInfo updateInfo;

	/**
	 * An AppVersionInfo numbered by launch.
	 */
	public static class LaunchInfo extends AppVersionInfo {
		/**
		 * The JSON key for the launch number, stored next to the version fields.
		 */
		private static String launchIdKey = "launchId";

		public int launchId;

		static LaunchInfo parse(String json) {
			// Parsing fails as a whole: an unreadable version record, or a missing or non-integer
			// launchId, gives null, which attach treats as no stored record.
			AppVersionInfo versionInfo = AppVersionInfo.fromJson(json);
			if (versionInfo == null) {
				return null;
			}
			LaunchInfo info = new LaunchInfo();
			info.appVersionCode = versionInfo.appVersionCode;
			info.appVersion = versionInfo.appVersion;
			info.osVersion = versionInfo.osVersion;
			try {
				info.launchId = new JSONObject(json).getInt(launchIdKey);
			} catch (JSONException e) {
				return null;
			}
			return info;
		}

		@Override
		public String toString() {
			// On a JSONException the empty string is returned, so a record always stores as some
			// string.
			String result = "";
			try {
				JSONObject object = new JSONObject(super.toString());
				object.put(launchIdKey, launchId);
				result = object.toString();
			} catch (JSONException e) {
			}
			return result;
		}
	}

	/**
	 * Called by HSApplication in attachBaseContext, and again by AlarmClockApplication in
	 * onCreate with the same arguments: it only keeps them.
	 */
	public static synchronized void init(Application app, String id) {
		application = app;
		appId = id;
	}

	/**
	 * Reads the stored records and makes this launch's: the launch number is one more than the
	 * stored count, and a version code or name other than the last launch's starts a new update
	 * record. They are stored by onApplicationCreate, so a start that fails before it counts no
	 * launch.
	 */
	public static synchronized void attach(Application app) {
		SharedPreferences prefs = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		LaunchInfo current = new LaunchInfo();
		// The stored count is the last launch's number, so with 4 stored this launch is number 5;
		// with nothing stored, the first launch is number 1.
		current.launchId = prefs.getInt(LAUNCH_COUNT_KEY, 0) + 1;
		current.appVersionCode = AppInfo.getVersionCode(app);
		current.appVersion = AppInfo.getVersionName(app);
		current.osVersion = AppInfo.getOsVersion();

		LaunchInfo last = LaunchInfo.parse(prefs.getString(LAST_LAUNCH_INFO_KEY, null));
		LaunchInfo install = LaunchInfo.parse(prefs.getString(INSTALL_INFO_KEY, null));
		LaunchInfo update = LaunchInfo.parse(prefs.getString(UPDATE_INFO_KEY, null));
		// Without a readable install record, this launch becomes the install's first launch.
		if (install == null) {
			install = current;
		}
		// Example: if the last launch had version code 10 and this one has 11, the update record
		// becomes this launch; with the same code and name, the stored update record is kept. A
		// missing last or update record also starts a new one.
		if (update == null || last == null || last.appVersionCode != current.appVersionCode
				|| !TextUtils.equals(last.appVersion, current.appVersion)) {
			update = current;
		}
		launchInfo = current;
		installInfo = install;
		updateInfo = update;
	}

	public static synchronized void onApplicationCreate(Application app) {
		// commit writes synchronously, so the count and records are on disk when this returns. It
		// needs the records from attach, since launchInfo is read without a null check.
		app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putInt(LAUNCH_COUNT_KEY, launchInfo.launchId)
				.putString(LAST_LAUNCH_INFO_KEY, launchInfo.toString())
				.putString(INSTALL_INFO_KEY, installInfo.toString())
				.putString(UPDATE_INFO_KEY, updateInfo.toString())
				.commit();
	}

	public static synchronized LaunchInfo getLaunchInfo() {
		return launchInfo;
	}

	public static synchronized LaunchInfo getInstallInfo() {
		return installInfo;
	}

	/**
	 * The first launch of the current version; the install's first launch until an update.
	 */
	public static synchronized LaunchInfo getUpdateInfo() {
		return updateInfo;
	}
}
