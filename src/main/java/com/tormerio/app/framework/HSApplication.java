/*
 * Application subclass that starts update tracking, analytics, advertising and consent libraries
 * when the process starts. attachBaseContext stores the context, initializes UpdateManager with
 * the app id and caches launch, install and update info parsed from its JSON. onCreate then
 * initializes the libraries, runs extra setup only in the main process, and pushes the current
 * GDPR state to each consumer, pushing it again on every state change. The static fields hold
 * shared process-wide state, and getAppContext returns null until attachBaseContext has run.
 * Optional library calls are wrapped so that a missing library does not stop startup.
 */
package com.tormerio.app.framework;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import lib.core.app.tracking.ConsentTracker;
import hs.app.commons.notification.NotificationCenter;
import lib.core.commons.utils.PreferenceHelper;
import lib.core.commons.utils.StartupTask;

import app.update.PushDispatcher;
import app.update.UpdateChecker;
import app.update.UpdateHelper;
import app.update.UpdateManager;

import com.appsflyer.AppsFlyerLib;
import com.tormerio.app.testAlert.TestAlertManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.vallara.AcbAds;
import net.vallara.apevent.AcbAPEvent;
import net.vallara.h5game.AcbH5GameManager;
import net.vallara.trident.AcbAPTrident;

import org.json.JSONException;
import org.json.JSONObject;

public class HSApplication extends Application {

	/**
	 * Launch record kept as a JSON object; parse reads the same four keys that toString writes.
	 */
	public static class AppLaunchInfo {
		public int launchId;
		public int appVersionCode;
		public String appVersion;
		public String osVersion;
		
		private static String launchIdKey = "launchId";
		private static String appVersionCodeKey = "appVersionCode";
		private static String appVersionKey = "appVersion";
		private static String osVersionKey = "osVersion";

		/**
		 * Returns null for empty input, for malformed JSON, or when launchId, appVersion or
		 * osVersion is missing. Only appVersionCode is optional and becomes -1 when absent. For
		 * example, {"launchId":3,"appVersion":"1.2","osVersion":"10"} gives launchId 3 and
		 * appVersionCode -1.
		 */
		static AppLaunchInfo parse(String launchInfoString) {
			if (TextUtils.isEmpty(launchInfoString)) {
				return null;
			}
			try {
				JSONObject object = new JSONObject(launchInfoString);
				AppLaunchInfo info = new AppLaunchInfo();
				info.launchId = object.getInt(launchIdKey);
				info.appVersionCode = object.optInt(appVersionCodeKey, -1);
				info.appVersion = object.getString(appVersionKey);
				info.osVersion = object.getString(osVersionKey);
				return info;
			} catch (JSONException e) {
				return null;
			}
		}

		@Override
		public String toString() {
			// If building the JSON fails, the result is an empty string, which parse turns into
			// null.
			String launchInfoString = "";
			try {
				JSONObject object = new JSONObject();
				object.put(launchIdKey, launchId);
				object.put(appVersionCodeKey, appVersionCode);
				object.put(appVersionKey, appVersion);
				object.put(osVersionKey, osVersion);
				launchInfoString = object.toString();
			} catch (JSONException e) {
			}
			return launchInfoString;
		}
	}

	private static AppLaunchInfo launchInfo;
	private static AppLaunchInfo installInfo;
	private static AppLaunchInfo updateInfo;
	public static String appId;
	private static String processName;
	private static Context appContext;
	private static String installationUuid;
	/**
	 * Boxed so that null means not yet computed; isMainProcess fills it on its first call.
	 */
	private static Boolean mainProcessFlag;

	/**
	 * Number of activities created minus those destroyed; the lifecycle callbacks in onCreate use
	 * it to detect the first activity.
	 */
	private int activityCount = 0;

	public static Context getAppContext() {
		return appContext;
	}
	/**
	 * Cached only once a non-empty name has been read, so an empty result is read again on the
	 * next call.
	 */
	public static String getProcessName() {
		if (TextUtils.isEmpty(processName)) {
		    processName = readProcessName();
		}
		return processName;
	}
	
	public static AppLaunchInfo getLaunchInfo() {
		return launchInfo;
	}

    public static AppLaunchInfo getInstallInfo() {
        return installInfo;
    }

    public static String getInstallationUuid() {
        return installationUuid;
    }

	public static AppLaunchInfo getUpdateInfo() {
		return updateInfo;
	}

	public interface CustomerUserIdListener {
		void onCustomerUserIdSet(String customerUserId);
	}

	/**
	 * Registration and lookup both go through PushDispatcher, which holds the listeners and the
	 * current id.
	 */
	public static void addCustomerUserIdListener(CustomerUserIdListener listener) {
		PushDispatcher.addCustomerUserIdListener(listener);
	}

	public static String getCustomerUserId() {
		return PushDispatcher.getCustomerUserId();
	}

    /**
     * Reuses the stored UUID if one exists, and otherwise generates a random one and stores it.
     * The value therefore stays the same across launches.
     */
    private void initInstallationUuid() {
        installationUuid = PreferenceHelper.create(appContext).getString("hs.app.application.installation_uuid", "");
	    if (TextUtils.isEmpty(installationUuid)) {
            installationUuid = UUID.randomUUID().toString();
            PreferenceHelper.create(appContext).putString("hs.app.application.installation_uuid", installationUuid);
        }
    }

	/**
	 * A process whose name cannot be read counts as the main process. Otherwise only the process
	 * named exactly like the package counts, so "pkg:remote" gives false. This needs appContext to
	 * be set, and the answer is cached after the first call.
	 */
	public static boolean isMainProcess() {
		if (mainProcessFlag == null) {
			mainProcessFlag = (TextUtils.isEmpty(getProcessName())
					|| TextUtils.equals(HSApplication.getProcessName(), getAppContext().getPackageName()));
		}
		return mainProcessFlag;
	}

	/**
	 * First reads /proc/<pid>/cmdline. trim also strips that file's trailing NUL bytes, because
	 * trim removes every char at or below a space. A null line or an I/O error is caught and leads
	 * to the fallback below.
	 */
	private static String readProcessName() {
	    String processName = null;
	    try {
	        File file = new File("/proc/" + android.os.Process.myPid() + "/cmdline");
	        BufferedReader reader = new BufferedReader(new FileReader(file));
	        processName = reader.readLine().trim();
	        reader.close();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    // Fallback: scans the running processes for this pid. The result stays null if the list is
	    // null or has no match.
	    if (TextUtils.isEmpty(processName)) {
	        ActivityManager am = ((ActivityManager) getAppContext().getSystemService(android.content.Context.ACTIVITY_SERVICE));
	        List<RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
	        if (processInfos != null) {
	            int pid = android.os.Process.myPid();
	            for (RunningAppProcessInfo appProcess : processInfos) {
	                if (appProcess.pid == pid) {
	                    processName = appProcess.processName;
                        break;
	                }
	            }
	        }
	    }
	    return processName;
	}

	/**
	 * Only ACCEPTED and DECLINED are forwarded; any other state leaves the bridge's current
	 * setting unchanged.
	 */
	private static void syncGdprToFramework() {
		GdprManager.GdprState gdprState = GdprManager.getGdprState();
		Context context = HSApplication.getAppContext();

		if (gdprState == GdprManager.GdprState.ACCEPTED) {
			com.tormerio.app.framework.inner.AnalyticsBridge.setGdprConsentGranted(context, true);
		} else if (gdprState == GdprManager.GdprState.DECLINED) {
			com.tormerio.app.framework.inner.AnalyticsBridge.setGdprConsentGranted(context, false);
		}
	}

	/**
	 * Each library call goes through OptionalLibrary.run, once for AcbAPEvent and once for
	 * AcbAPTrident. States other than ACCEPTED or DECLINED push nothing.
	 */
	private static void syncGdprToApEvent() {
		GdprManager.GdprState gdprState = GdprManager.getGdprState();
		if (gdprState == GdprManager.GdprState.ACCEPTED) {
			final boolean acbGdprGranted = true;
			net.vallara.common.utils.AppUtils.OptionalLibrary.run(new Runnable() {
				@Override
				public void run() {
					AcbAPEvent.setGdprConsentGranted(acbGdprGranted);
				}
			}, "libAPEvent not found", "");
			net.vallara.common.utils.AppUtils.OptionalLibrary.run(new Runnable() {
				@Override
				public void run() {
					AcbAPTrident other = new AcbAPTrident(getAppContext());
					AcbAPTrident.setGdprConsentGranted(acbGdprGranted);
				}
			}, "libAPTrident not found", "");
			
		} else if (gdprState == GdprManager.GdprState.DECLINED) {
			final boolean acbGdprGranted = false;
			net.vallara.common.utils.AppUtils.OptionalLibrary.run(new Runnable() {
				@Override
				public void run() {
					AcbAPEvent.setGdprConsentGranted(acbGdprGranted);
				}
			}, "libAPEvent not found", "");
			net.vallara.common.utils.AppUtils.OptionalLibrary.run(new Runnable() {
				@Override
				public void run() {
					AcbAPTrident other = new AcbAPTrident(getAppContext());
					AcbAPTrident.setGdprConsentGranted(acbGdprGranted);
				}
			}, "libAPTrident not found", "");
		}
	}

	/**
	 * Same pattern as syncGdprToApEvent, for the H5 game manager only.
	 */
	private static void syncGdprToH5Game() {
		GdprManager.GdprState gdprState = GdprManager.getGdprState();
		if (gdprState == GdprManager.GdprState.ACCEPTED) {
			final boolean acbGdprGranted = true;
			net.vallara.common.utils.AppUtils.OptionalLibrary.run(new Runnable() {
				@Override
				public void run() {
					AcbH5GameManager.setGDPRConsentGranted(acbGdprGranted);
				}
			}, "libAcbH5Game not found", "");

		} else if (gdprState == GdprManager.GdprState.DECLINED) {
			final boolean acbGdprGranted = false;
			net.vallara.common.utils.AppUtils.OptionalLibrary.run(new Runnable() {
				@Override
				public void run() {
					AcbH5GameManager.setGDPRConsentGranted(acbGdprGranted);
				}
			}, "libAcbH5Game not found", "");
		}
	}

	/**
	 * gdprUser is 6 for UNKNOWN before isGdprUser is ever consulted, and otherwise 4 or 5
	 * depending on isGdprUser. gdprGranted is 1 for ACCEPTED, 2 for DECLINED and 3 for anything
	 * else. For example, an in-scope user who declined gives (4, 2), and an unknown state gives
	 * (6, 3).
	 */
	private void syncGdprToAcbAds() {
		GdprManager.GdprState gdprState = GdprManager.getGdprState();
		final int gdprUser;
		final int gdprGranted;
		if (gdprState == GdprManager.GdprState.UNKNOWN) {
			gdprUser = 6;
		} else if (GdprManager.isGdprUser()) {
			gdprUser = 4;
		} else {
			gdprUser = 5;
		}

		if (gdprState == GdprManager.GdprState.ACCEPTED) {
			gdprGranted = 1;
		} else if (gdprState == GdprManager.GdprState.DECLINED) {
			gdprGranted = 2;
		} else {
			gdprGranted = 3;
		}

		net.vallara.common.utils.AppUtils.OptionalLibrary.run(new Runnable() {
			@Override
			public void run() {
				AcbAds.getInstance().setGdprInfo(gdprUser, gdprGranted);
			}
		}, "AcbAds not found", "AcbAds should be upgraded to support GDPR");
	}

	/**
	 * The framework and H5 game sync run only in the main process; AP event and ads consent are
	 * synced in every process.
	 */
	private void syncGdprConsent() {
		if (HSApplication.isMainProcess()) {
			syncGdprToFramework();
			syncGdprToH5Game();
		}
		syncGdprToApEvent();
		syncGdprToAcbAds();
	}

	public HSApplication() {
		super();
	}

	/**
	 * Gets app launch info from UpdateManager.
	 */
	@Override
	protected void attachBaseContext(Context context) {
		super.attachBaseContext(context);
		// Setting appContext here, before onCreate, lets static helpers that need it
		// (isMainProcess and the readProcessName fallback) work from this point on.
		appContext = this;

		// Subclasses supply the id by overriding getAppId; the same value is passed to
		// UpdateManager.init.
		appId = getAppId();
		UpdateManager.init(this, appId);
        UpdateManager.attach(this);
		// Each info is converted through its string form, so any of the three can be null if that
		// string is empty or lacks a required key.
		launchInfo = AppLaunchInfo.parse(UpdateManager.getLaunchInfo().toString());
		installInfo = AppLaunchInfo.parse(UpdateManager.getInstallInfo().toString());
		updateInfo = AppLaunchInfo.parse(UpdateManager.getUpdateInfo().toString());
        UpdateHelper.init();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		String startMessage = "Application onCreate start, process name = " + getProcessName();

		UpdateChecker.check();
		UpdateManager.onApplicationCreate(this);
        initInstallationUuid();

		// These run before the GDPR sync and listener registration below, which read GdprManager's
		// state.
		FrameworkInitializer.init();

		// GdprManager
		GdprManager.init();

		// ApEvent
		try {
			// Catching Throwable also covers errors such as NoClassDefFoundError, so a missing or
			// failing library does not abort application startup.
			AcbAPEvent.initialize(this);
		} catch (Throwable t) {
			// do nothing
		}

		try {
			(new AcbAPTrident(HSApplication.getAppContext())).initialize(this);
		} catch (Throwable t) {
			// do nothing
		}

		// Application Main Process
		if (isMainProcess()) {
			// Prepare push and alert managers
			com.tormerio.app.push.impl.PushManagerImpl.init();
			// Push, alert, service and startup-task setup run only in the main process, in this
			// order.
			com.tormerio.app.alerts.impl.AlertManagerImpl.init();
			TestAlertManager.getInstance().start();

			lib.core.app.service.ServiceManager.getInstance().start();

			StartupTask.execute();

			// Check Flyer Sending Permission
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// The lifecycle callback API needs API level 14, so older devices skip flyer
				// tracking here.
				registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

					public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
						// activityCount is 0 for the first activity created in the process, and
						// again after every created activity has been destroyed, so the check
						// below runs again then.
						if (activityCount == 0) {
							// Get local flag to prevent flyer sending
							if (!PreferenceHelper.getDefault().contains("com.hs.should.send.flyer")) {
								// The send decision is drawn once and then stored: a roll from 0
								// to 99 below the configured probability stores true. For example,
								// with probability 30 a roll of 42 stores false, and FlyerTracker
								// then never starts from this callback on later launches.
								int currentNumber = new Random(System.currentTimeMillis()).nextInt(100);
								int probability = net.vallara.common.config.AssetConfig.getInt(100, "libCommons", "Analytics", "FlyerSendProbability");
								PreferenceHelper.getDefault().putBoolean("com.hs.should.send.flyer", currentNumber < probability);
							}

							// The default of true applies only if the key is absent; the block
							// above always stores it first.
							if (PreferenceHelper.getDefault().getBoolean("com.hs.should.send.flyer", true)) {
								lib.core.commons.analytics.flyer.FlyerTracker.start(getAppContext());
							}
						}
						activityCount++;
					}

					public void onActivityPaused(Activity activity) {
					}

					public void onActivityStopped(Activity activity) {
					}

					public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
					}

					public void onActivityResumed(Activity activity) {
					}

					public void onActivityDestroyed(Activity activity) {
						activityCount--;
					}

					public void onActivityStarted(Activity activity) {
					}
				});
			}

			// Prepare H5Game
	        try {
	            // H5 game setup also runs only in the main process and, like the other optional
	            // libraries, fails silently.
	            AcbH5GameManager.initialize(this);
	        } catch (Throwable t) {
	            // do nothing
	        }
		}

		// Pushes the current state once at startup, then again on every change through the
		// listener below.
		syncGdprConsent();
		GdprManager.addGdprStateListener(new GdprManager.GdprStateListener() {

			@Override
			public void onGdprStateChanged(GdprManager.GdprState oldState, GdprManager.GdprState newState) {
				String message = "HSApplication onGDPRStateChanged oldState=" + oldState + " newState=" + newState + " process=" + HSApplication.getProcessName();
				// Starting or stopping flyer tracking and notifying ConsentTracker happen only in
				// the main process. Starting FlyerTracker here does not consult the stored send
				// flag.
				if (HSApplication.isMainProcess()) {
					if (newState == GdprManager.GdprState.ACCEPTED) {
						lib.core.commons.analytics.flyer.FlyerTracker.start(getAppContext());
						ConsentTracker.onConsentGranted();
					} else if (newState == GdprManager.GdprState.DECLINED) {
						AppsFlyerLib.getInstance().stopTracking(true, getAppContext());
						ConsentTracker.onConsentDeclined();
					}
				}
				syncGdprConsent();
			}
			
		});

		// Sent after consent syncing and the listener are in place.
		NotificationCenter.sendNotification("HS_APPLICATION_CREATED");

		// Forwards each customer user id to each analytics library. Each optional library call is
		// wrapped on its own, so one missing library does not skip the rest; the AnalyticsBridge
		// call is not wrapped.
		addCustomerUserIdListener(new CustomerUserIdListener() {
			@Override
			public void onCustomerUserIdSet(String customerUserId) {
				try {
					AcbAPEvent.setCustomerUserId(customerUserId);
				} catch (Throwable t) {
				}
				com.tormerio.app.framework.inner.AnalyticsBridge.setCustomerUserId(appContext, customerUserId);
				try {
					AcbAPTrident other = new AcbAPTrident(getAppContext());
					AcbAPTrident.setCustomerUserId(customerUserId);
				} catch (Throwable t) {
				}
                try {
                    AcbH5GameManager.setCustomerUserID(customerUserId);
                } catch (Throwable t) {
                }
            }
		});
	}

	/**
	 * The base class returns an empty id; subclasses override this to supply the id used in
	 * attachBaseContext.
	 */
	protected String getAppId() {
		return "";
	}
}
