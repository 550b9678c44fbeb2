/*
 * Counts the started activities that are not excluded by tag and uses the count's edges to drive
 * the default tracker: going from 0 to 1 resumes it, going from 1 to 0 pauses it. All other
 * lifecycle callbacks are ignored.
 */
package net.vallara.autopilot.session;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the app's started activities: the first start resumes the session, the last stop
 * pauses it. Activities whose class name is among the tags are not counted.
 */
public final class SessionActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    private final List<String> tags;
    /**
     * Counted activities started and not yet stopped; it is read and written only in lifecycle
     * callbacks, which Android delivers on the main thread.
     */
    private int started = 0;

    public SessionActivityCallbacks(List<String> tags) {
        // Copied, so later changes to the caller's list do not change which activities are
        // counted.
        this.tags = new ArrayList<>(tags);
    }

    private boolean isCounted(Activity activity) {
        // Compares the full class name, so a tag must be the fully qualified name to exclude an
        // activity.
        return !tags.contains(activity.getClass().getName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (!isCounted(activity)) {
            return;
        }
        // Post-increment tests the old value: the first start sees 0 and resumes, and the count
        // becomes 1; a second start sees 1 and only counts.
        if (started++ == 0) {
            DefaultSessionTracker.getInstance(activity.getApplication()).resume();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The zero check keeps the count from going negative when a stop arrives for a start this
        // object never saw.
        if (!isCounted(activity) || started == 0) {
            return;
        }
        // Example: A starts (1), B starts (2), A stops (1), B stops (0), and only the last stop
        // pauses the tracker.
        if (--started == 0) {
            DefaultSessionTracker.getInstance(activity.getApplication()).pause();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
