/*
 * Process-wide SDK singleton that start(AutopilotConfig) initializes once. The first start stores
 * the application context, installs logging, creates the TopicManager and sends an initialize call
 * to the provider. It then binds the session to the configured tracker, or to a default tracker
 * fed by activity lifecycle callbacks, and enables scheduled refresh when the config asks for it.
 * Later start calls find the context already set and do nothing.
 */
package app.autopilot;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import net.vallara.autopilot.core.AppContextProvider;
import net.vallara.autopilot.core.AutopilotProvider;
import net.vallara.autopilot.core.AutopilotSdkBase;
import net.vallara.autopilot.core.TopicManager;
import net.vallara.autopilot.core.LegacyApiImpl;

import app.util.Logger;
import app.config.util.AndroidLogger;
import app.autopilot.util.ProviderCalls;

public final class AutopilotSdk extends AutopilotSdkBase {

    /**
     * Holder-class idiom: the instance is created when getInstance first touches this class, and
     * JVM class initialization makes that happen once.
     */
    private static class InstanceHolder {

        @SuppressLint("StaticFieldLeak")
        private static final AutopilotSdk instance = new AutopilotSdk();

    }

    private Context context;

    private TopicManager manager;

    /**
     * The application argument is not used; the tracker only receives the session from the base
     * class.
     */
    private void initSession(Application application, SessionTracker tracker) {
        tracker.setSession(getSession());
    }

    public static AutopilotSdk getInstance() {
        return InstanceHolder.instance;
    }

    private boolean init(Context context) {
        // A non-null context marks a completed init, so a second start() is a no-op and its
        // config, tracker and tags are ignored.
        if (this.context != null) {
            Logger.debug("AP_AutopilotSDK ", "AutoPilot has inited.");
            return false;
        }
        this.context = context.getApplicationContext();
        // The logger is installed first so the debug line below and later Logger calls go through
        // AndroidLogger.
        Logger.setLogger(new AndroidLogger(this.context));
        AppContextProvider.init(this.context);
        Logger.debug("AP_AutopilotSDK ", "SafeBox Log AutopilotSDK initialize default session : %s", System.currentTimeMillis());
        this.manager = new TopicManager(this.context);
        ProviderCalls.call(this.context, AutopilotProvider.getUri(this.context), "CALL_INITIALIZE", null, null);
        return true;
    }

    @Override
    protected TopicManager getManager() {
        return manager;
    }

    @Override
    protected Context getContext() {
        return context;
    }


    /**
     * Until start() has run, getContext() returns null, so the new api receives a null context.
     */
    public LegacyApi createApi() {
        return new LegacyApiImpl(getContext());
    }

    public void start(AutopilotConfig config) {
        Application application = config.getApplication();
        if (init(application)) {
            SessionTracker tracker = config.getTracker();
            if (tracker != null) {
                initSession(application, tracker);
            } else {
                // 活动生命周期监听
                application.registerActivityLifecycleCallbacks(new net.vallara.autopilot.session.SessionActivityCallbacks(config.getTags()));
                // Without a custom tracker, the default tracker is used and the lifecycle
                // callbacks receive the config's tags, with null replaced by an empty list.
                initSession(application, net.vallara.autopilot.session.DefaultSessionTracker.getInstance(application));
            }
            if (config.isScheduleRefresh()) {
                ProviderCalls.call(context, AutopilotProvider.getUri(context), "CALL_ENABLE_SCHEDULE_REFRESH_CONFIG", null, null);
            }
        }
    }

    private AutopilotSdk() {
    }

}
