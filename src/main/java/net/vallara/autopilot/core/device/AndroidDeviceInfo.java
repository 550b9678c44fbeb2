/*
 * Collects device and environment facts (screen size, total memory, CPU count and peak frequency,
 * locale, country, time zone, app version, debuggable flag, network state) and returns them
 * through the overridden PlaybackState getters. Static helpers read /proc and /sys files or query
 * Android system services, and the instance getters call them with getContext(). Connectivity
 * changes are tracked by a ConnectivityReceiver that onCreate builds and registers. setListener
 * and setCompleteCallback add and remove callbacks on that receiver, so onCreate must run before
 * either of them.
 */
package net.vallara.autopilot.core.device;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.TaskScheduler;
import net.vallara.autopilot.core.util.DeviceIdHelper;
import net.vallara.autopilot.module.base.playback.PlaybackState;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class AndroidDeviceInfo extends PlaybackState {
	@Nullable
	private ConnectivityReceiver connectivityReceiver;
	@NonNull
	private static final List<String> traditionalChineseRegions = Collections.unmodifiableList(Arrays.asList("HK", "MO", "TW"));
	/**
	 * Placeholder strings that filterInvalid turns into "", compared case-insensitively.
	 */
	private static final List<String> invalidValues = Collections.unmodifiableList(Arrays.asList("null", "others", "unknown", "none"));
	/**
	 * Cached FLAG_DEBUGGABLE result, null until the first isReady call; being static, it is shared
	 * by every instance.
	 */
	private static Boolean debuggable = null;

	/**
	 * Scans from offset up to the end of the line for the first run of digits and parses it; for
	 * "MemTotal:   3842 kB" it yields 3842, and -1 when the line holds no digit.
	 */
	private static int parseFirstNumber(byte[] text, int offset) {
		int i = offset;
		while (i < text.length && text[i] != '\n') {
			if (Character.isDigit(text[i])) {
				int j = i + 1;
				while (j < text.length && Character.isDigit(text[j])) {
					j++;
				}
				return Integer.parseInt(new String(text, i, j - i));
			}
			i++;
		}
		return -1;
	}

	/**
	 * Accepts per-core directory names made of "cpu" followed by digits, such as "cpu0" or
	 * "cpu12", and rejects siblings such as "cpufreq" or "cpuidle".
	 */
	private static final FileFilter cpuDirFilter = new FileFilter() {
		@Override
		public boolean accept(File pathname)
		{
			String nodeName = pathname.getName();
			if (nodeName.startsWith("cpu")) {
				for (int i = 3; i < nodeName.length(); i++) {
					if (!Character.isDigit(nodeName.charAt(i))) {
						return false;
					}
				}
				return true;
			} else {
				return false;
			}
		}
	};

	/**
	 * Takes the highest cpuinfo_max_freq across all cores, in kHz as the kernel reports it, and
	 * returns -1 when nothing could be read or an IOException occurs.
	 */
	public static int queryMaxCpuFrequency()
	{
		try {
			int maxMhz = -1;
			int cpuNum = queryCpuCount();
			for (int cpu = 0; cpu < cpuNum; cpu++) {
				String path = "/sys/devices/system/cpu/cpu" + cpu + "/cpufreq/cpuinfo_max_freq";
				File file = new File(path);
				if (file.exists() && file.canRead()) {
					byte[] buf = new byte[128];
					FileInputStream fis = new FileInputStream(file);
					try {
						fis.read(buf);
						int lineEnd;
						for (lineEnd = 0; Character.isDigit(buf[lineEnd]) && lineEnd < 128; lineEnd++) {
							// do nothing
						}
						// A file with no leading digits gives an empty string here; the
						// NumberFormatException is caught and only that core is skipped.
						Integer mhzInt = Integer.parseInt(new String(buf, 0, lineEnd));
						if (mhzInt > maxMhz) {
							maxMhz = mhzInt;
						}
					} catch (NumberFormatException ignore) {
						//ignore
					} finally {
						fis.close();
					}
				}
			}

			// Falls back to "cpu MHz" from /proc/cpuinfo, scaled by 1000 to match the kHz values
			// above; a missing entry gives -1 * 1000 = -1000, which fails the comparison, so -1 is
			// returned.
			if (maxMhz == -1) {
				int mhz = -1;
				FileInputStream fis = new FileInputStream("/proc/cpuinfo");
				try {
					mhz = readProcValue("cpu MHz", fis) * 1000;
				} finally {
					fis.close();
				}
				if (mhz > maxMhz) {
					maxMhz = mhz;
				}
			}

			return maxMhz;
		} catch (IOException e) {
			return -1;
		}
	}

	private static int readCpuRangeFile(String filePath)
	{
		FileInputStream fileStream = null;
		try {
			fileStream = new FileInputStream(filePath);

			BufferedReader br = new BufferedReader(new InputStreamReader(fileStream));
			String text = br.readLine();
			br.close();

			return parseCpuRange(text);
		} catch (IOException e) {
			return -1;
		} finally {
			if (fileStream != null) {
				try {
					fileStream.close();
				} catch (IOException e) {
					// Ignored.
				}
			}
		}
	}

	/**
	 * Only a single range starting at zero is accepted: "0-7" gives 7 + 1 = 8 cores, while "0-3,5"
	 * or an empty line gives -1.
	 */
	private static int parseCpuRange(String cpuRange) {
		if (cpuRange == null) {
			return -1;
		}

		if (cpuRange.matches("0-[\\d]+$")) {
			return Integer.valueOf(cpuRange.substring(2)) + 1;
		}
		return -1;
	}

	/**
	 * Tries /sys/devices/system/cpu/possible, then present, then counts the cpuN directories; API
	 * 10 and lower always report 1.
	 */
	private static int queryCpuCount() {
		if (VERSION.SDK_INT <= VERSION_CODES.GINGERBREAD_MR1) {
			return 1;
		}

		int cpuCount = -1;

		try {
			cpuCount = readCpuRangeFile("/sys/devices/system/cpu/possible");

			if (cpuCount == -1) {
				cpuCount = readCpuRangeFile("/sys/devices/system/cpu/present");
			}

			if (cpuCount == -1) {
				// listFiles returns null when the directory can't be listed; the resulting
				// NullPointerException is caught and the count stays -1.
				cpuCount = new File("/sys/devices/system/cpu/").listFiles(cpuDirFilter).length;
			}
		} catch (SecurityException e) {
			//ignore
		} catch (NullPointerException e) {
			//ignore
		}

		return cpuCount;
	}

	@Nullable
	private static PackageInfo getPackageInfo(@NonNull Context context) {
		PackageManager packageManager = context.getPackageManager();
		if (packageManager == null) {
			return null;
		}
		try {
			return packageManager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException | RuntimeException ignored) {
			return null;
		}
	}

	/**
	 * Prefers the SIM's country ISO code, then the network's, and returns "" when there is no
	 * telephony service or both are empty.
	 */
	private static String getSimOrNetworkCountry(@NonNull Context context) {
		TelephonyManager tm = null;
		if (VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			tm = context.getSystemService(TelephonyManager.class);
		} else {
			tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		}
		if (tm == null) {
			return "";
		}
		String country = tm.getSimCountryIso();
		if (!TextUtils.isEmpty(country)) {
			return country;
		}
		country = tm.getNetworkCountryIso();
		if (!TextUtils.isEmpty(country)) {
			return country;
		}
		return "";
	}

	/**
	 * Converts bytes to megabytes, for example 4294967296 / 1048576 = 4096; the pre-API-16 branch
	 * reads MemTotal in kB and multiplies by 1024 to get bytes first.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private static long getTotalMemoryMb(@NonNull Context context) {
		if (Build.VERSION.SDK_INT >= 16) {
			ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			long totalMbOfMemory = -1;
			if (activityManager != null) {
				activityManager.getMemoryInfo(info);
				totalMbOfMemory = info.totalMem / (1024 * 1024);
			}
			return totalMbOfMemory;
		} else {
			long result = -1;
			FileInputStream fis = null;
			try {
				fis = new FileInputStream("/proc/meminfo");
				result = readProcValue("MemTotal", fis) * 1024L;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						//Ignored
					}
				}
			}
			return result / (1024 * 1024);
		}
	}

	/**
	 * Null, empty and placeholder values such as "Unknown" become "", so callers never see these
	 * markers.
	 */
	public static String filterInvalid(final String value) {
		if (TextUtils.isEmpty(value)) {
			return "";
		}

		for (String s : invalidValues) {
			if (s.equalsIgnoreCase(value)) {
				return "";
			}
		}

		return value;
	}

	/**
	 * Reports false when there is no ConnectivityManager or no active network, but any exception
	 * during the lookup is reported as connected (true).
	 */
	@SuppressLint("MissingPermission")
	private static boolean isNetworkConnected(@NonNull Context context) {
		try {
			ConnectivityManager mConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = null;
			if (mConnectivity != null) {
				info = mConnectivity.getActiveNetworkInfo();
			}
			return info != null && info.isConnected();
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}

	/**
	 * Makes a single read of at most 1024 bytes and looks for valueName at the start of a line, so
	 * an entry beyond that first chunk returns -1.
	 */
	private static int readProcValue(final String valueName, final FileInputStream fis) {
		byte[] buffer = new byte[1024];
		try {
			int len = fis.read(buffer);
			for (int i = 0; i < len; i++) {
				// A match may start at the buffer's first byte or just after a newline, which
				// keeps a name found mid-line from matching.
				if (buffer[i] == '\n' || i == 0) {
					if (buffer[i] == '\n') {
						i++;
					}
					for (int j = i; j < len; j++) {
						int losVal = j - i;
						if (buffer[j] != valueName.charAt(losVal)) {
							break;
						}
						if (losVal == (valueName.length() - 1)) {
							// Passing j, the index of the name's last character, makes
							// parseFirstNumber scan only the rest of that line, so "cpu MHz :
							// 1804.000" yields 1804.
							return parseFirstNumber(buffer, j);
						}
					}
				}
			}
		} catch (IOException | NumberFormatException e) {
			//ignore
		}
		return -1;
	}

	@Override
	public String getAdUnitId() {
		return Locale.getDefault().getCountry();
	}

	@Override
	public Long getExpireTime() {
		long memoryMb = -1;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			memoryMb = getTotalMemoryMb(getContext());
		}
		// A -1 from the memory helper is turned into null.
		return memoryMb == -1 ? null : memoryMb;
	}

	@Override
	public String getPlacement() {
		return filterInvalid(Build.VERSION.RELEASE);
	}

	@Override
	public String getSource() {
		return getContext().getPackageName();
	}

	@Override
	@Nullable
	public Integer getWidth() {
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		if (wm == null) {
			return null;
		}
		DisplayMetrics metrics = new DisplayMetrics();

		if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN_MR1) {
			wm.getDefaultDisplay().getRealMetrics(metrics);
		} else {
			wm.getDefaultDisplay().getMetrics(metrics);
		}

		// Divides the real height in pixels by densityDpi / 160 to get density-independent units;
		// for example, 2400 px at 480 dpi gives 800.
		return (int) (1.0 * metrics.heightPixels * DisplayMetrics.DENSITY_DEFAULT / metrics.densityDpi);
	}

	@Override
	@Nullable
	public Integer getHeight() {
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		if (wm == null) {
			return null;
		}
		DisplayMetrics metrics = new DisplayMetrics();

		if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN_MR1) {
			wm.getDefaultDisplay().getRealMetrics(metrics);
		} else {
			wm.getDefaultDisplay().getMetrics(metrics);
		}

		// Raw pixel height, not scaled by density.
		return metrics.heightPixels;
	}

	@Override
	@Nullable
	public Integer getDuration() {
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		if (wm == null) {
			return null;
		}
		DisplayMetrics metrics = new DisplayMetrics();

		if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN_MR1) {
			wm.getDefaultDisplay().getRealMetrics(metrics);
		} else {
			wm.getDefaultDisplay().getMetrics(metrics);
		}

		// Same conversion as the dp height but on the width: 1080 px at 480 dpi gives 360.
		return (int) (1.0 * metrics.widthPixels * DisplayMetrics.DENSITY_DEFAULT / metrics.densityDpi);
	}

	@Override
	@Nullable
	public Integer getBitrate() {
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		if (wm == null) {
			return null;
		}
		DisplayMetrics metrics = new DisplayMetrics();

		if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN_MR1) {
			wm.getDefaultDisplay().getRealMetrics(metrics);
		} else {
			wm.getDefaultDisplay().getMetrics(metrics);
		}

		return metrics.widthPixels;
	}

	@Override
	public String getMimeType() {
		return getSimOrNetworkCountry(getContext());
	}

	@Override
	public int getState() {
		// Converts the raw offset from milliseconds to seconds, ignoring daylight saving; UTC+8
		// gives 28800000 / 1000 = 28800.
		return TimeZone.getDefault().getRawOffset() / 1000;
	}

	@Override
	public boolean isReady() {
		// Only the first call reads ApplicationInfo; later calls from any instance reuse the
		// cached flag.
		if (debuggable != null) {
			return debuggable;
		}

		int apkFlags = getContext().getApplicationInfo().flags;
		boolean apkIsDebug = (apkFlags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

		debuggable = apkIsDebug;

		return apkIsDebug;

	}

	@Override
	public boolean isLoaded() {
		return isNetworkConnected(getContext());
	}

	@Override
	public void setErrorCallback(StringCallback errorCallback) {
		GoogleAdIdProvider.requestGoogleAdId(getContext(), errorCallback);
	}

	@Override
	public void setCompleteCallback(BooleanCallback completeCallback) {
		// Requires onCreate to have run first, since the receiver field is null before that; the
		// removal is queued on TaskScheduler, so it takes effect later rather than immediately.
		connectivityReceiver.removeListener(completeCallback);
	}

	@Override
	public boolean onCreate() {
		// The receiver is created outside the try, so the listener methods have an object even if
		// registration throws; seeding it with the current state means only a real change fires
		// callbacks.
		connectivityReceiver = new ConnectivityReceiver();
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			connectivityReceiver.setConnected(isLoaded());
			getContext().registerReceiver(connectivityReceiver, filter);
		} catch (Exception ignored) {
		}
		return true;
	}

	@Override
	public void setListener(BooleanCallback listener) {
		connectivityReceiver.addListener(listener);
	}

	@Override
	public int getRetryCount() {
		PackageInfo packageInfo = getPackageInfo(getContext());
		// Returns -1 when the package info can't be obtained.
		return packageInfo == null ? -1 : packageInfo.versionCode;
	}

	@Override
	public String getUrl() {
		PackageInfo packageInfo = getPackageInfo(getContext());
		if (packageInfo == null) {
			return "";
		}
		String versionName = packageInfo.versionName;
		return versionName == null ? "" : versionName;
	}

	@Override
	public Integer getPriority() {
		int cpu = queryCpuCount();
		// Maps the -1 failure value to null.
		return cpu == -1 ? null : cpu;
	}

	@Override
	public Integer getLevel() {
		int mhz = queryMaxCpuFrequency();
		return mhz == -1 ? null : mhz;
	}

	@Override
	public String getTitle() {
		return filterInvalid(Build.BRAND);
	}

	@Override
	public String getDescription() {
		return filterInvalid(Build.MODEL);
	}

	@Override
	public String getLabel() {
		return DeviceIdHelper.getDeviceId(getContext());
	}

	@Override
	public Double getScore() {
		return 1.0 * getContext().getResources().getConfiguration().fontScale;
	}

	@Override
	public String getToken() {
		Locale defaultLocale = Locale.getDefault();
		if (defaultLocale == null) {
			return "";
		}
		String language = defaultLocale.getLanguage().toLowerCase();

		// "in", "iw" and "ji" are older language codes that Locale can report, so they are mapped
		// to "id", "he" and "yi"; Chinese becomes "zh-Hant" or "zh-Hans", from the script when
		// present, otherwise from the country.
		switch (language) {
			case "zh":
				if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) { //sdk level 21
					String script = defaultLocale.getScript();
					if (!TextUtils.isEmpty(script)) { //zh-Hant, zh-Hans
						return language + "-" + script;
					}
				}
				//zh fallback
				String countryCode = defaultLocale.getCountry().toUpperCase();// Yields a 2-letter ISO 3166-1 alpha-2 country code
				String fallbackCode = "zh-Hans";
				if (traditionalChineseRegions.contains(countryCode)) {
					fallbackCode = "zh-Hant";
				}
				return fallbackCode;
			case "in":
				return "id";
			case "iw":
				return "he";
			case "ji":
				return "yi";
			default:
				return language;
		}
	}

	@Override
	public String getFormat() {
		return "android";
	}

	@Override
	public String getCategory() {
		return "Phone";
	}

	/**
	 * Holds the last known connection state and notifies listeners only when a connectivity
	 * broadcast shows that the state has flipped.
	 */
	private static class ConnectivityReceiver extends BroadcastReceiver {
		public ConnectivityReceiver() {
		}

		/**
		 * The list is only read or changed inside tasks posted through TaskScheduler.runOnDisk.
		 */
		private List<BooleanCallback> listeners = new ArrayList<>();
		private boolean connected = false;

		public void addListener(final BooleanCallback listener) {
			TaskScheduler.runOnDisk(new Runnable() {
				@Override
				public void run() {
					listeners.add(listener);
				}
			});
		}

		public void removeListener(final BooleanCallback listener) {
			TaskScheduler.runOnDisk(new Runnable() {
				@Override
				public void run() {
					listeners.remove(listener);
				}
			});
		}

		public void setConnected(boolean connected) {
			this.connected = connected;
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {
			TaskScheduler.runOnDisk(new Runnable() {
				@Override
				public void run() {
					String action = intent.getAction();
					if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
						boolean isConnected = isNetworkConnected(context);
						// Duplicate broadcasts that leave the state unchanged are dropped without
						// notifying anyone.
						if (isConnected == connected) {
							return;
						}
						// Iterates over a copy, so listener changes made during the callbacks
						// don't affect this pass.
						for (BooleanCallback listener : new ArrayList<>(listeners)) {
							listener.onResult(isConnected);
						}
						// The state is stored after every listener has been told, so listeners run
						// before the flag changes.
						connected = isConnected;
					}
				}
			});
		}
	}
}
