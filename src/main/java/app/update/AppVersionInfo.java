/*
 * Holds an app version name, its numeric code and an OS version, and converts them to and from a
 * flat JSON object under three fixed keys.
 */
package app.update;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVersionInfo {
	private static String appVersionCodeKey = "appVersionCode";
	private static String appVersionKey = "appVersion";
	private static String osVersionKey = "osVersion";

	public String appVersion;
	public String osVersion;
	public int appVersionCode;

	/**
	 * Returns null for empty input, for malformed JSON, or when appVersion or osVersion is absent,
	 * because getString throws; a missing appVersionCode becomes -1 instead.
	 */
	public static AppVersionInfo fromJson(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		AppVersionInfo versionInfo = null;
		try {
			JSONObject object = new JSONObject(json);
			AppVersionInfo parsed = new AppVersionInfo();
			parsed.appVersionCode = object.optInt(appVersionCodeKey, -1);
			parsed.appVersion = object.getString(appVersionKey);
			parsed.osVersion = object.getString(osVersionKey);
			// Assigned only after every read succeeds, so a half-filled object is never returned.
			versionInfo = parsed;
		} catch (JSONException e) {
		}

		return versionInfo;
	}

	@Override
	public String toString() {
		// The empty string is returned if building the JSON throws.
		String result = "";
		try {
			JSONObject object = new JSONObject();
			object.put(appVersionCodeKey, appVersionCode);
			object.put(appVersionKey, appVersion);
			object.put(osVersionKey, osVersion);
			result = object.toString();
		} catch (JSONException e) {
		}

		return result;
	}
}
