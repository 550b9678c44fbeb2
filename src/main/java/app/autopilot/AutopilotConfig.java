/*
 * Holds the settings that AutopilotSdk.start reads: the application, an optional tag list, an
 * optional session tracker and a refresh flag. Values are gathered in the Builder and fixed by
 * build(), since the constructor is private and every field is final.
 */
package app.autopilot;

import android.app.Application;

import java.util.Collections;
import java.util.List;

public final class AutopilotConfig {

    private final Application application;

    private final List<String> tags;

    private final SessionTracker tracker;

    private final boolean scheduleRefresh;

    public List<String> getTags() {
        // A null tag list, which the Builder accepts, is reported as an empty immutable list so
        // callers can iterate without a null check.
        return tags != null ? tags : Collections.<String>emptyList();
    }

    public Application getApplication() {
        return application;
    }

    public SessionTracker getTracker() {
        return tracker;
    }

    public boolean isScheduleRefresh() {
        return scheduleRefresh;
    }

    private AutopilotConfig(Application application, SessionTracker tracker, List<String> tags, boolean scheduleRefresh) {
        this.application = application;
        this.tracker = tracker;
        this.tags = tags;
        this.scheduleRefresh = scheduleRefresh;
    }

    public static final class Builder {
        private SessionTracker tracker;
        private List<String> tags;
        private boolean scheduleRefresh;
        private Application application;

        /**
         * The application and tags are required up front; tracker stays null and scheduleRefresh
         * stays false unless their setters are called.
         */
        public Builder(Application application, List<String> tags) {
            this.application = application;
            this.tags = tags;
        }

        public Builder setTracker(SessionTracker tracker) {
            this.tracker = tracker;
            return this;
        }

        public Builder setScheduleRefresh(boolean scheduleRefresh) {
            this.scheduleRefresh = scheduleRefresh;
            return this;
        }

        public AutopilotConfig build() {
            return new AutopilotConfig(application, tracker, tags, scheduleRefresh);
        }
    }
}
