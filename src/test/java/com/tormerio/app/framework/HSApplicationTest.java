/*
 * Runs the app's Application class under Robolectric and checks its start-up work. That work
 * counts launches, keeps an installation UUID, detects the main process, syncs the stored GDPR
 * state and later changes to it into the analytics and ad libraries, sends a creation
 * notification, passes on the customer user id, makes a once-per-install flyer roll and sends
 * session start and end notifications. relaunch builds another HSApplication on the same base
 * context, so stored preferences carry over from one simulated launch to the next. Static state
 * outlives a single test in the same JVM, so tests reset it by reflection or restore it in finally
 * blocks.
 */
package com.tormerio.app.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.update.PushDispatcher;
import com.tormerio.app.framework.activity.HSActivity;

import hs.app.commons.notification.NotificationCenter;
import hs.app.commons.notification.NotificationObserver;
import lib.core.commons.utils.PreferenceHelper;
import net.vallara.AcbAds;
import net.vallara.apevent.AcbAPEvent;
import net.vallara.h5game.AcbH5GameManager;
import net.vallara.trident.AcbAPTrident;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = HSApplication.class)
public class HSApplicationTest {

    private HSApplication app;

    @Before
    public void setUp() {
        app = (HSApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the app again on the same data, as a new launch of the process does.
     */
    private HSApplication relaunch() {
        // The new instance is attached to the existing base context, so it reads and writes the
        // same preference files. onCreate is called by hand because no framework lifecycle drives
        // this instance. The static getters then reflect the latest onCreate.
        HSApplication next = new HSApplication();
        next.attachBaseContext(app.getBaseContext());
        next.onCreate();
        return next;
    }

    /**
     * Writes a private static field of HSApplication, with null as the target because the field is
     * static. A misspelled name makes getDeclaredField throw NoSuchFieldException, which fails the
     * test.
     */
    private static void setStatic(String name, Object value) throws Exception {
        Field f = HSApplication.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * These are the default preferences of the same context that relaunch passes on, so values
     * written here are what the next launch reads.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Test
    public void launchesAreCountedAndTheInstallationUuidIsKept() {
        // Robolectric names the process after the package, so the main-process jobs run.
        assertTrue(HSApplication.isMainProcess());
        // Preferences start empty in each Robolectric test, so the application made before setUp
        // is launch 1. The test build is expected to report version code 54.
        assertEquals(1, HSApplication.getLaunchInfo().launchId);
        assertEquals(54, HSApplication.getLaunchInfo().appVersionCode);
        String uuid = HSApplication.getInstallationUuid();
        assertFalse(uuid.isEmpty());

        relaunch();
        relaunch();

        // Two relaunches on top of the first launch give launch 3. The install record stays at
        // launch 1, which shows that later launches do not overwrite it.
        assertEquals(3, HSApplication.getLaunchInfo().launchId);
        assertEquals(1, HSApplication.getInstallInfo().launchId);
        // No version change, so the update record is still the install's first launch.
        assertEquals(1, HSApplication.getUpdateInfo().launchId);
        assertEquals(uuid, HSApplication.getInstallationUuid());
    }

    @Test
    public void mainProcessIsTheOneNamedAfterThePackage() throws Exception {
        // mainProcessFlag is reset to null with each processName change, so isMainProcess works
        // out its answer from the new name instead of returning one kept from an earlier call.
        setStatic("processName", app.getPackageName());
        setStatic("mainProcessFlag", null);
        assertTrue(HSApplication.isMainProcess());

        // The finally block puts the package name back, because Robolectric does not reset static
        // fields and later tests rely on being in the main process.
        try {
            setStatic("processName", app.getPackageName() + ":remote");
            setStatic("mainProcessFlag", null);
            assertFalse(HSApplication.isMainProcess());
        } finally {
            setStatic("processName", app.getPackageName());
            setStatic("mainProcessFlag", null);
        }
    }

    @Test
    public void storedGdprStateReachesTheLibrariesAtStart() {
        // commit writes synchronously, so the value is stored before relaunch reads it.
        prefs().edit().putString(GdprManager.GDPR_STATE_KEY, "DECLINED").commit();
        // Opposite values, so only the start-up sync can bring the declined state back.
        AcbAPEvent.setGdprConsentGranted(true);
        AcbAPTrident.setGdprConsentGranted(true);
        AcbH5GameManager.setGDPRConsentGranted(true);
        AcbAds.getInstance().setGdprInfo(0, 0);
        FirebaseAnalytics.getInstance(app).setAnalyticsCollectionEnabled(true);

        relaunch();

        assertEquals(GdprManager.GdprState.DECLINED, GdprManager.getGdprState());
        assertEquals(Boolean.FALSE, AcbAPEvent.getGdprConsentGranted());
        assertEquals(Boolean.FALSE, AcbAPTrident.getGdprConsentGranted());
        assertEquals(Boolean.FALSE, AcbH5GameManager.getGdprConsentGranted());
        assertEquals(2, AcbAds.getInstance().getGdprGranted());
        assertFalse(FirebaseAnalytics.getInstance(app).isAnalyticsCollectionEnabled());
    }

    @Test
    public void gdprStateIsUnknownUntilStoredAndEachChangeIsHeardAndSynced() {
        // Nothing is stored under GDPR_STATE_KEY in this test's fresh preferences, so start-up
        // finds UNKNOWN and pushes that state to the ad library.
        relaunch();
        assertEquals(GdprManager.GdprState.UNKNOWN, GdprManager.getGdprState());
        assertEquals(6, AcbAds.getInstance().getGdprUser());
        assertEquals(3, AcbAds.getInstance().getGdprGranted());

        final List<String> heard = new ArrayList<>();
        // The listener is added after relaunch, so it records only the preference writes below.
        GdprManager.addGdprStateListener(new GdprManager.GdprStateListener() {
            @Override
            public void onGdprStateChanged(GdprManager.GdprState oldState, GdprManager.GdprState newState) {
                heard.add(oldState + ">" + newState);
            }
        });
        // Only the preference is written and no GdprManager method is called, so the manager must
        // watch the stored key itself to notice the change.
        prefs().edit().putString(GdprManager.GDPR_STATE_KEY, "ACCEPTED").commit();
        // Writing the same state again is no change.
        prefs().edit().putString(GdprManager.GDPR_STATE_KEY, "ACCEPTED").commit();

        // One entry shows that the repeated write was filtered out. Each entry is recorded as old
        // state, then ">", then new state.
        assertEquals(1, heard.size());
        assertEquals("UNKNOWN>ACCEPTED", heard.get(0));
        assertEquals(Boolean.TRUE, AcbAPEvent.getGdprConsentGranted());
        assertEquals(Boolean.TRUE, AcbH5GameManager.getGdprConsentGranted());
        assertEquals(1, AcbAds.getInstance().getGdprGranted());
        assertTrue(FirebaseAnalytics.getInstance(app).isAnalyticsCollectionEnabled());
        // Accepting also records a consent time under its own preference key.
        assertTrue(prefs().contains("hs.app.gdpr.consent_granted_time"));
    }

    @Test
    public void startupSendsTheCreatedNotificationAndCustomerUserIdReachesEachLibrary() {
        final List<String> received = new ArrayList<>();
        NotificationObserver observer = new NotificationObserver() {
            @Override
            public void onReceive(String name, hs.app.commons.data.NotificationData data) {
                received.add(name);
            }
        };
        // The observer is registered before relaunch and removed in finally, so it does not keep
        // receiving notifications in later tests in this JVM.
        NotificationCenter.addObserver("HS_APPLICATION_CREATED", observer);
        try {
            relaunch();
        } finally {
            NotificationCenter.removeObserver(observer);
        }
        // Each onCreate sends the created notification exactly once.
        assertEquals(1, received.size());

        // The id is set through PushDispatcher rather than HSApplication, yet the app and every
        // library read the same value back, so setting it passes it to all of them.
        PushDispatcher.setCustomerUserId("customer-7");

        assertEquals("customer-7", HSApplication.getCustomerUserId());
        assertEquals("customer-7", AcbAPEvent.getCustomerUserId());
        assertEquals("customer-7", AcbAPTrident.getCustomerUserId());
        assertEquals("customer-7", AcbH5GameManager.getCustomerUserId());
        assertEquals("customer-7", FirebaseAnalytics.getInstance(app).getUserId());
    }

    @Test
    public void flyerRollHappensOncePerInstallAndIsStored() {
        HSApplication current = relaunch();
        // relaunch alone makes no roll, so the key is absent until an activity is created.
        assertFalse(PreferenceHelper.create(current).contains("com.hs.should.send.flyer"));

        // Creating the first activity of the launch is what triggers the roll and stores its
        // result.
        Robolectric.buildActivity(Activity.class).create();
        // The app's config sets the probability to 100, so the roll always allows sending.
        assertTrue(PreferenceHelper.create(current).getBoolean("com.hs.should.send.flyer", false));

        // Store false, relaunch and create another activity. Because getBoolean defaults to true
        // here, the assert passes only if the stored false is still there, which proves the roll
        // is not repeated.
        PreferenceHelper.create(current).putBoolean("com.hs.should.send.flyer", false);
        relaunch();
        Robolectric.buildActivity(Activity.class).create();
        assertFalse(PreferenceHelper.create(current).getBoolean("com.hs.should.send.flyer", true));
    }

    @Test
    public void sessionStartsWithTheFirstVisibleActivityAndEndsWithTheLast() {
        final List<String> received = new ArrayList<>();
        NotificationObserver observer = new NotificationObserver() {
            @Override
            public void onReceive(String name, hs.app.commons.data.NotificationData data) {
                received.add(name);
            }
        };
        // A new process: activities that earlier tests in this JVM left started do not count.
        ReflectionHelpers.setStaticField(SessionMonitor.class, "startedActivities", 0);
        NotificationCenter.addObserver(SessionMonitor.SESSION_START, observer);
        NotificationCenter.addObserver(SessionMonitor.SESSION_END, observer);
        try {
            // setup drives each activity through create, start and resume, so two activities are
            // visible.
            ActivityController<HSActivity> first = Robolectric.buildActivity(HSActivity.class).setup();
            ActivityController<HSActivity> second = Robolectric.buildActivity(HSActivity.class).setup();
            // After the first activity stops, one activity is still started, so only the session
            // start notification has been sent.
            first.pause().stop();
            assertEquals(1, received.size());
            // Stopping the last started activity drops the count to zero, which sends the session
            // end notification.
            second.pause().stop();
        } finally {
            NotificationCenter.removeObserver(observer);
        }
        assertEquals(2, received.size());
        // The two notifications arrive in order: start with the first visible activity, end with
        // the last.
        assertEquals(SessionMonitor.SESSION_START, received.get(0));
        assertEquals(SessionMonitor.SESSION_END, received.get(1));
    }
}
