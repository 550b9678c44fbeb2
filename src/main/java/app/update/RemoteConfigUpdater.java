/*
 * Downloads a remote config file to a local path on a repeating schedule, and uses conditional
 * HTTP requests so that an unchanged file is not fetched again. start arms a TaskTimer through
 * scheduleUpdate. When the timer fires, checkUpdate downloads into a .temp file, and the task
 * listener either keeps the old file on 304 or moves the temp file into place. Per-config
 * preferences keep the last successful refresh time and a LastModifyInfo record, whose
 * Last-Modified and ETag values go out again as request headers. Each finished download, failed or
 * not, schedules the next check, and the UpdateListener hears only of replacements.
 */
package app.update;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.network.HttpTask;
import app.timer.TaskTimer;

public class RemoteConfigUpdater {
	/**
	 * Downloads land in localFilePath plus this suffix, so an interrupted transfer never
	 * overwrites the live file.
	 */
	private static final String LocalFileSuffix = ".temp";
	private static final String LAST_REFRESH_TIME_KEY = "lastUpdateTime";

	private final String configName;
	private Context context;
	/**
	 * Loaded once in the constructor, then changed in place when a file is replaced or the cache
	 * is cleared.
	 */
	private LastModifyInfo lastModifyInfo;

	private HttpTask downloadTask;
	private final String url;
	private final String localFilePath;
	/**
	 * Defaults in milliseconds: a 10 s connect timeout, a 30 s read timeout and a 12 h update
	 * interval.
	 */
	private int connectTimeout = 10 * 1000;
	private int readTimeout = 30 * 1000;
	private int updateInterval = 12 * 60 * 60 * 1000;
	private UpdateListener listener;

	/**
	 * At most one timer is pending, because scheduleUpdate cancels the previous one before it
	 * creates another.
	 */
	private TaskTimer updateTimer;

	// Whether updater is started
	private boolean started;

	/**
	 *
	 * @param context
	 *            app context
	 * @param url
	 * 				The url to get RemoteConfig file
     * @param localFilePath
     * 				Full path, the location where the remote config will be downloaded to
	 */
	public RemoteConfigUpdater(Context context, String configName, String url, String localFilePath) {
		// Keeps the application context rather than the caller's.
		this.context = context.getApplicationContext();
		this.url = url;
		this.localFilePath = localFilePath;
		this.configName = configName;
		lastModifyInfo = LastModifyInfo.fromPreferences(getPreferences(configName));
	}

	private void checkUpdate() {
		// Skips the check while a download is running, so each updater has at most one task in
		// flight.
		if (downloadTask != null && downloadTask.getStatus() == HttpTask.Status.Running) {
			return;
		}

		// For example, with a 12 h interval and the last success 5 h ago, no request is made.
		if (System.currentTimeMillis() - getLastUpdateTime() < updateInterval) {
			// last update is not expired
            String message = "The interval since last update is less than updateInterval : " + updateInterval;
			return;
		}

		final File tempFile = new File(localFilePath + LocalFileSuffix);
		downloadTask = new HttpTask(url);
		// Conditional headers are sent only when the stored record matches the current URL and
		// path; otherwise the whole file is downloaded.
		if (TextUtils.equals(url, lastModifyInfo.remoteUrl)
				&& TextUtils.equals(localFilePath, lastModifyInfo.localFilePath)) {
			Map<String, String> requestHeaders = new HashMap<>();
			if (!TextUtils.isEmpty(lastModifyInfo.lastModified)) {
				requestHeaders.put("If-Modified-Since", lastModifyInfo.lastModified);
			}
			if (!TextUtils.isEmpty(lastModifyInfo.eTag)) {
				requestHeaders.put("If-None-Match", lastModifyInfo.eTag);
			}
			if (!requestHeaders.isEmpty()) {
				downloadTask.setRequestHeaders(requestHeaders);
			}
		}

		downloadTask.setConnectTimeout(connectTimeout);
		downloadTask.setReadTimeout(readTimeout);
		downloadTask.setDownloadFile(tempFile);
		downloadTask.setListener(new HttpTask.Listener() {
			@Override
			public void onFailed(HttpTask task, ErrorInfo error) {
				RemoteConfigUpdater.this.getClass().getSimpleName();
				onUpdateFinished(false, false);
			}

			@Override
			public void onFinished(HttpTask task) {
				// A task that finishes without success is treated like onFailed: no refresh time
				// is saved, and the retry delay applies.
				if (!task.isSucceeded()) {
					RemoteConfigUpdater.this.getClass().getSimpleName();
					onUpdateFinished(false, false);
					return;
				}

				RemoteConfigUpdater.this.getClass().getSimpleName();

				// Not Modified counts as success, so the refresh time is saved but the listener is
				// not notified.
				if (task.getResponseCode() == 304) {
					RemoteConfigUpdater.this.getClass().getSimpleName();
					onUpdateFinished(true, false);
					return;
				}

				RemoteConfigUpdater.this.getClass().getSimpleName();
				File localFile = new File(localFilePath);
				// The old file and its record are removed first, so if the rename fails, the next
				// check downloads without conditional headers.
				if (localFile.exists()) {
					lastModifyInfo.clear(getPreferences(configName));
					localFile.delete();
				}

				if (tempFile.renameTo(localFile)) {
					lastModifyInfo.remoteUrl = url;
					lastModifyInfo.localFilePath = localFilePath;
					// These response headers become If-Modified-Since and If-None-Match on the
					// next request.
					lastModifyInfo.lastModified = task.getResponseHeaders().get("Last-Modified");
					lastModifyInfo.eTag = task.getResponseHeaders().get("Etag");
					lastModifyInfo.save(getPreferences(configName));
					RemoteConfigUpdater.this.getClass().getSimpleName();
					String message = "RemoteConfig modified Last-Modified: "
							+ lastModifyInfo.lastModified + " ETag: "
							+ lastModifyInfo.eTag;
					onUpdateFinished(true, true);
				} else {
					RemoteConfigUpdater.this.getClass().getSimpleName();
					onUpdateFinished(false, false);
				}
			}
		});
		downloadTask.start();
	}

	private long getLastUpdateTime() {
		// A default of 0 makes a config that has never refreshed overdue at once.
		return getPreferences(configName).l(LAST_REFRESH_TIME_KEY, 0L);
	}

	/**
	 * Each configName gets its own preference store, so several updaters keep separate times and
	 * records.
	 */
	private net.vallara.common.preference.b_2 getPreferences(String configName) {
		return net.vallara.common.preference.b_2.d(context,
				"net.vallara.common.utils.AcbRemoteConfigUpdater_" + configName);
	}

	/**
	 * On failure no time is saved, so scheduleUpdate still sees the config as overdue and uses the
	 * retry delay.
	 */
	private void onUpdateFinished(boolean success, boolean localFileModified) {
		if (success) {
			saveRefreshTime();
			if (localFileModified) {
				notifyListener();
			}
		}

		scheduleUpdate(false);
	}

	private void notifyListener() {
		if (listener != null) {
			listener.onUpdate(this);
		}
	}

	private void scheduleUpdate(boolean scheduleInitialUpdate) {
		if (updateTimer != null) {
			updateTimer.cancel();
		}

		// Worked example with a 12 h interval: last success 3 h ago gives a 9 h delay; if overdue,
		// the delay is 0 on an initial schedule, otherwise 30 min capped at updateInterval, so a
		// 10 min interval retries after 10 min.
		long interval = System.currentTimeMillis() - getLastUpdateTime();
		if (interval <= updateInterval) {
			interval = updateInterval - interval;
		} else {
			if (scheduleInitialUpdate) {
				interval = 0;
			} else {
				long retryInterval = 30L * 60L * 1000L;
				interval = retryInterval > updateInterval ? updateInterval : retryInterval;
			}
		}

		updateTimer = new TaskTimer();
		updateTimer.schedule(new Runnable() {
			@Override
			public void run() {
				// The reference is dropped before checkUpdate, since this timer has already fired.
				updateTimer = null;
				checkUpdate();
			}
		}, (int)interval);
		String messsage = "updateTimer will fired :" + interval;
	}

	private void saveRefreshTime() {
		getPreferences(configName)
				.u(LAST_REFRESH_TIME_KEY,
						System.currentTimeMillis());
		if (LogUtils.isDebugEnabled()) {
			String message = "update last refresh time\uff1a" + getLastUpdateTime();
		}
	}

	/**
	 * Blanks the stored LastModifyInfo, so the next download sends no conditional headers.
	 */
	public void clearCache() {
		getPreferences(configName).a();
		lastModifyInfo.clear(getPreferences(configName));
	}

	/**
	 * Values under 60000 ms are raised to it, so 5000 becomes 60000.
	 */
	public void setUpdateInterval(int intervalMillisecond) {
		if (intervalMillisecond < 60 * 1000) {
			intervalMillisecond = 60 * 1000;
		}

		if (intervalMillisecond != updateInterval) {
			updateInterval = intervalMillisecond;
			// A running download is left alone, because it reschedules itself when it finishes.
			if (started && (downloadTask == null || downloadTask.getStatus() != HttpTask.Status.Running)) {
				scheduleUpdate(true);
			}
		}
	}

	/**
	 * The initial schedule runs the check immediately if the config is overdue or has never
	 * refreshed.
	 */
	public void start() {
		started = true;
		scheduleUpdate(true);
	}

	/**
	 * Stored as a JSON string under the preference key lastModifyInfo; after a clear or a failed
	 * parse its fields are empty strings, not null.
	 */
	private static class LastModifyInfo {

		String remoteUrl;
		String localFilePath;
		String lastModified;
		String eTag;

		LastModifyInfo(String remoteUrl, String localFilePath, String lastModified, String eTag) {
			this.remoteUrl = remoteUrl;
			this.localFilePath = localFilePath;
			this.lastModified = lastModified;
			this.eTag = eTag;
		}

		static LastModifyInfo fromJson(String json) {
			// Starts with empty fields, so empty or malformed JSON yields a blank record, and
			// optString turns missing keys into empty strings.
			LastModifyInfo result = new LastModifyInfo("", "", "", "");
			if (TextUtils.isEmpty(json)) {
				return result;
			}

			try {
				JSONObject jsonObject = new JSONObject(json);
				result.remoteUrl = jsonObject.optString("remoteUrl");
				result.lastModified = jsonObject.optString("lastModified");
				result.eTag = jsonObject.optString("eTag");
				result.localFilePath = jsonObject.optString("localFilePath");
			} catch (JSONException e) {
			}

			return result;
		}

		static LastModifyInfo fromPreferences(net.vallara.common.preference.b_2 preferences) {
			return fromJson(preferences.n("lastModifyInfo", ""));
		}

		void clear(net.vallara.common.preference.b_2 preferences) {
			remoteUrl = "";
			localFilePath = "";
			lastModified = "";
			eTag = "";
			preferences.z("lastModifyInfo");
		}

		/**
		 * Returns null if a put throws JSONException.
		 */
		String toJson() {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("remoteUrl", remoteUrl);
				jsonObject.put("localFilePath", localFilePath);
				jsonObject.put("lastModified", lastModified);
				jsonObject.put("eTag", eTag);
			} catch (JSONException e) {
				return null;
			}

			return jsonObject.toString();
		}

		void save(net.vallara.common.preference.b_2 preferences) {
			preferences.w("lastModifyInfo", toJson());
		}
	}

	/**
	 * Called only when a download has replaced the local file, not on 304 or on failure.
	 */
	public interface UpdateListener {
		void onUpdate(RemoteConfigUpdater updater);
	}
}
