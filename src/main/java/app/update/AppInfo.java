/*
 * Reads the installed package's version code and version name from PackageManager, either for a
 * given Context or for the application context from HSApplication, and reports the OS release
 * string.
 */
package app.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.tormerio.app.framework.HSApplication;

public class AppInfo {


	public static int getCurrentVersionCode() {
		return getVersionCode(HSApplication.getAppContext());
	}

	/**
	 * Returns -1 when the context is null or the package lookup fails.
	 */
	public static int getVersionCode(Context context) {
		if(context == null) {
			return -1;
		}

		PackageManager pm = context.getPackageManager();
		int version = -1;
		try {
			version = pm.getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	public static String getCurrentVersionName() {
		return getVersionName(HSApplication.getAppContext());
	}

	/**
	 * Returns null for a null context or a failed lookup.
	 */
	public static String getVersionName(Context context) {
		if(context == null) {
			return null;
		}

		PackageManager pm = context.getPackageManager();
		String version = null;
		try {
			version = pm.getPackageInfo(context.getPackageName(), 0).versionName;
			// An empty versionName is reported as null, the same as a missing one.
			if (version != null && version.length() > 0) {
				return version;
			}
			return null;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return version;
	}

	public static String getOsVersion(){
		return Build.VERSION.RELEASE;
	}


}
