/*
 * Downloads native-ad theme bundles into the app cache, one folder per URL named by the MD5 hex of
 * that URL, and inflates views from the root.xml found there. Public calls reach
 * downloadRemoteTheme only through one background HandlerThread. There it reuses an existing
 * folder, waits for a retry, joins an in-flight download or starts a NativeAdThemeConnection
 * through a ConnectionPool built with a limit of 5. The ad-key-to-folder map is a JSONObject
 * mirrored to preferences so it survives restarts, and parsed ViewData is cached per folder path.
 * A session-start notification replays failed downloads.
 */
package com.ralraria.ad.theme;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.View;

import com.ralraria.ad.HSAdType;
import com.ralraria.ad.util.Connection;
import com.ralraria.ad.util.ConnectionPool;
import com.ralraria.ad.viewinflater.HSViewParser;
import com.ralraria.ad.viewinflater.inflate.XmlFormatException;
import com.ralraria.ad.viewinflater.inflate.view.ViewData;
import com.tormerio.app.framework.HSApplication;
import com.tormerio.commons.utils.HSError;
import com.tormerio.commons.utils.HSLog;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import hs.app.commons.data.NotificationData;
import hs.app.commons.notification.NotificationCenter;
import hs.app.commons.notification.NotificationObserver;
import lib.core.commons.utils.PreferenceHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdThemeManager implements NotificationObserver {

    /**
     * Created eagerly when the class loads, so the worker thread, preferences and session observer
     * are set up on first reference to the class.
     */
    private static NativeAdThemeManager nativeAdThemeManager = new NativeAdThemeManager();
    private static final int kDownloaderConcurrencyLimit = 5;
    private static final String kPreferenceKey_ThemeStorePathMap = "kPreferenceKey_ThemeStorePathMap";
    private static final String kThemeStoreDir = "NativeAdTheme";

    /**
     * Maps an ad item key to its theme folder path; guarded by synchronized(this) and persisted as
     * a JSON string under kPreferenceKey_ThemeStorePathMap.
     */
    private JSONObject themeStorePathMap;
    private ConnectionPool connectionPool = new ConnectionPool(kDownloaderConcurrencyLimit);
    private File themeStoreParentDir;
    private PreferenceHelper preferenceHelper;
    private Handler workHandler;
    /**
     * Ad item key to the URL whose last download failed; while a key maps to a URL, that same URL
     * is not downloaded again until a session-start event drains this map.
     */
    private Map<String, String> waitingRetryRemoteThemeUrls = new HashMap<>();
    /**
     * Parsed root.xml per theme folder path; concurrent because getNativeThemeView fills it on the
     * caller's thread while download callbacks also fill it.
     */
    private Map<String, ViewData> viewDataMap = new ConcurrentHashMap<>();

    private NativeAdThemeManager() {
        HandlerThread thread = new HandlerThread("com.ralraria.ad.theme.NativeAdThemeManager");
        thread.start();
        Context context = HSApplication.getAppContext();
        workHandler = new Handler(thread.getLooper());
        preferenceHelper = PreferenceHelper.create(context, "com.ralraria.ad.theme.NativeAdThemeManager");

        // A missing preference defaults to an empty JSON object, and corrupt stored JSON is
        // discarded so construction still succeeds with an empty map.
        try {
            themeStorePathMap = new JSONObject(preferenceHelper.getString(kPreferenceKey_ThemeStorePathMap, "{}"));
        } catch (JSONException e) {
            e.printStackTrace();
            themeStorePathMap = new JSONObject();
        }
        themeStoreParentDir = new File(context.getCacheDir(), kThemeStoreDir);
        // Registering here lets onReceive retry failed downloads at each new session.
        NotificationCenter.addObserver("hs.app.session.SESSION_START", this);
    }

    public static NativeAdThemeManager getInstance() {
        return nativeAdThemeManager;
    }

    /**
     * Writes two lowercase hex digits per byte, so 0x0A becomes "0a" and -1 becomes "ff"; a
     * 16-byte MD5 digest yields 32 characters.
     */
    private String byteToHex(byte[] bytes) {
        Formatter formatter = new Formatter();
        for (byte b : bytes) {
            formatter.format("%02x", b);
        }
        String hex = formatter.toString();
        formatter.close();
        return hex;
    }

    /**
     * Runs on the worker thread and checks, in order, an existing folder, a pending retry and an
     * in-flight download of the same URL before starting a new one; an empty key or URL does
     * nothing.
     */
    private void downloadRemoteTheme(final String adItemKey, final String remoteThemeUrl) {

        if (TextUtils.isEmpty(remoteThemeUrl) || TextUtils.isEmpty(adItemKey)) {
            // DO NOTHING
        } else {
            File localDir = getDirFromRemoteThemeUrl(remoteThemeUrl);
            if (localDir == null) {
                HSLog.d("HSAd", "getDirFromRemoteThemeUrl fail");
            } else {
                // A folder already present for this URL is treated as a completed download and
                // reused, even if another ad key fetched it, so one download can serve several
                // keys.
                if (localDir.exists()) {
                    putNativeThemeLocalDir(adItemKey, localDir.getPath());
                    fillViewDataMap(localDir);
                    HSLog.d("HSAd", String.format("NativeAd(%s)'s remoteThemeUrl(%s) has already been downloaded", adItemKey, remoteThemeUrl));
                } else {
                    // A failed URL for this key is skipped here; only onReceive clears the retry
                    // map and calls back in. A different URL for the same key falls through and is
                    // downloaded.
                    if (TextUtils.equals(waitingRetryRemoteThemeUrls.get(adItemKey), remoteThemeUrl)) {
                        HSLog.d("HSAd", String.format("NativeAd(%s)'a remoteThemeUrl(%s) is in retry list.", adItemKey, remoteThemeUrl));
                    } else {
                        // At most one connection per key is expected, since any older one is
                        // removed before a new one is added; debug builds assert this.
                        List<Connection> connections = connectionPool.getConnections(adItemKey);
                        if (connections.size() > 1 && HSLog.isDebugging()) {
                            throw new AssertionError();
                        } else {
                            // Same key with the same URL already in progress needs nothing more; a
                            // different URL falls through and replaces the running download.
                            if (connections.size() > 0 && TextUtils.equals(((NativeAdThemeConnection)connections.get(0)).getRemoteUrl(), remoteThemeUrl)) {
                                HSLog.d("HSAd", String.format("NativeAd(%s)'a remoteThemeUrl(%s) is being downloading.", adItemKey, remoteThemeUrl));
                            } else {
                                // The parent folder must exist before the connection writes into
                                // localDir; if it cannot be created, nothing is started or queued
                                // for retry.
                                if (!themeStoreParentDir.exists() && !themeStoreParentDir.mkdirs()) {
                                   HSLog.d("HSAd", "Create themeStoreParentDir fail");
                                } else {
                                    // Dropping the old retry entry and the key's existing
                                    // connection leaves the new URL as the only pending work for
                                    // this key.
                                    waitingRetryRemoteThemeUrls.remove(adItemKey);
                                    connectionPool.removeConnections(adItemKey);
                                    NativeAdThemeConnection connection = new NativeAdThemeConnection(remoteThemeUrl, localDir.getPath());
                                    connection.setTag(adItemKey);
                                    connection.setListener(new NativeAdThemeConnection.ConnectionListener() {
                                        @Override
                                        public void onConnectionFailed(NativeAdThemeConnection connection, HSError err) {
                                            HSLog.d("HSAd", String.format("NativeAd(%s)'a remoteThemeUrl(%s) download failed.", adItemKey, remoteThemeUrl));
                                            // Recorded so the next session-start event retries it;
                                            // until then the retry check above blocks repeats of
                                            // this URL for this key.
                                            waitingRetryRemoteThemeUrls.put(adItemKey, remoteThemeUrl);
                                        }

                                        @Override
                                        public void onConnectionFinished(NativeAdThemeConnection connection, String localDir) {
                                            HSLog.d("HSAd", String.format("NativeAd(%s)'a remoteThemeUrl(%s) finish downloading.", adItemKey, remoteThemeUrl));
                                            // root.xml is parsed into the cache before the key is
                                            // mapped to the folder and persisted.
                                            fillViewDataMap(new File(localDir));
                                            putNativeThemeLocalDir(adItemKey, localDir);
                                        }
                                    });
                                    connectionPool.addConnection(connection);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Parses root.xml once per folder path; a null folder, an already cached path or a null parse
     * result leaves the cache unchanged, so a failed parse is tried again on the next call.
     */
    private void fillViewDataMap(File localDir) {
        if (localDir != null && !viewDataMap.containsKey(localDir.getPath())) {
            ViewData viewData = HSViewParser.parse(new File(localDir, "root.xml"));
            if (viewData != null) {
                viewDataMap.put(localDir.getPath(), viewData);
            }
        }
    }

    /**
     * Hashes the URL's bytes in the platform default charset, so the same URL always maps to the
     * same folder name; returns null if MD5 is unavailable.
     */
    private File getDirFromRemoteThemeUrl(String remoteThemeUrl) {
        String digest = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(remoteThemeUrl.getBytes());
            digest = byteToHex(md5.digest());
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
            if (HSLog.isDebugging()) {
                throw new AssertionError();
            }
        }

        File nativeThemeStoreDir = null;
        if (digest != null) {
            nativeThemeStoreDir = new File(themeStoreParentDir, digest);
        }
        return nativeThemeStoreDir;
    }

    /**
     * Returns null for a null config, an adType that does not resolve or a key with no stored
     * folder; the folder's existence is not checked.
     */
    private File getNativeThemeLocalDir(Map<String, Object> adConfig) {
        File nativeThemeStoreDir = null;
        if (adConfig != null) {
            String key = getAdItemKey(adConfig);
            if (!TextUtils.isEmpty(key)) {
                nativeThemeStoreDir = getStoredThemeDir(key);
            }
        }
        return nativeThemeStoreDir;
    }

    private File getStoredThemeDir(String key) {
        String path = null;
        if (!TextUtils.isEmpty(key)) {
            synchronized (this) {
                // optString with a null fallback yields null for an unknown key, which becomes a
                // null File below.
                path = themeStorePathMap.optString(key, null);
            }
        }
        return path != null ? new File(path) : null;
    }

    /**
     * Joins the ad type's enum name and each present id1, id2 and id3 value, in that order, with
     * underscores; for example, type NAME with id1 "7" and id3 "x" gives "NAME_7_x". Returns null
     * when adType does not resolve.
     */
    private String getAdItemKey(Map<String, Object> adConfig) {
        String key;
        Object adTypeObject = adConfig.get("adType");
        HSAdType adType = HSAdType.from(adTypeObject);
        if (adType == null) {
            key = null;
        } else {
            StringBuilder keyBuilder = new StringBuilder();
            keyBuilder.append(adType.name());
            String[] idKeys = new String[]{"id1", "id2", "id3"};
            for (String idKey : idKeys) {
                Object idObject = adConfig.get(idKey);
                if (idObject != null) {
                    keyBuilder.append("_");
                    keyBuilder.append(idObject.toString());
                }
            }
            key = keyBuilder.toString();
        }
        return key;
    }

    private void putNativeThemeLocalDir(String adItemKey, String localDirPath) {
        if (TextUtils.isEmpty(adItemKey) || TextUtils.isEmpty(localDirPath)) {
            // Do NOTHING
        } else {
            // The in-memory put is locked against getStoredThemeDir readers; the whole map is then
            // rewritten to preferences.
            synchronized (this) {
                try {
                    themeStorePathMap.put(adItemKey, localDirPath);
                } catch (JSONException ex) {
                    if (HSLog.isDebugging()) {
                        throw new AssertionError();
                    }
                }
            }
            preferenceHelper.putString(kPreferenceKey_ThemeStorePathMap, themeStorePathMap.toString());
        }
    }

    /**
     * Computes the key on the caller's thread and hands the rest to the worker thread, so all
     * download bookkeeping runs serially there; a config whose ad type does not resolve is
     * ignored.
     */
    public void downloadNativeTheme(final Map<String, Object> adConfig, final String remoteThemeUrl) {
        final String adItemKey = getAdItemKey(adConfig);
        if (!TextUtils.isEmpty(adItemKey)) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    downloadRemoteTheme(adItemKey, remoteThemeUrl);
                }
            });
        }
    }

    /**
     * Looks up the folder recorded for this config, parses root.xml if it is not cached and
     * inflates a fresh view; returns null when no folder is recorded, parsing yields nothing or
     * inflation throws XmlFormatException.
     */
    public View getNativeThemeView(Context context, Map<String, Object> adConfig) {
        File themeDir = NativeAdThemeManager.getInstance().getNativeThemeLocalDir(adConfig);
        fillViewDataMap(themeDir);
        ViewData viewData = (themeDir != null) ? viewDataMap.get(themeDir.getPath()) : null;
        View view;
        try {
            view = viewData == null ? null : viewData.inflate(context);
        } catch (XmlFormatException e) {
            view = null;
        }
        return view;
    }

    @Override
    public void onReceive(String eventName, NotificationData notification) {
        // Only session-start events are handled, and the replay is posted to the worker thread
        // like any other download.
        if (TextUtils.equals(eventName, "hs.app.session.SESSION_START")) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The map is copied and cleared first because downloadRemoteTheme would
                    // otherwise find each replayed URL still listed as pending retry and skip it.
                    Map<String, String> retryUrls = new HashMap<String, String>(waitingRetryRemoteThemeUrls);
                    waitingRetryRemoteThemeUrls.clear();
                    for (String adItemKey : retryUrls.keySet()) {
                        String remoteThemeUrl = retryUrls.get(adItemKey);
                        downloadRemoteTheme(adItemKey, remoteThemeUrl);
                    }
                }
            });
        }
    }
}
