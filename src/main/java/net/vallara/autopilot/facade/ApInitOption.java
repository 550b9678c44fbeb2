/*
 * Collects the settings that ApSdk.init needs (application, lifecycle handler, app key, channel,
 * version, log reporter, upgrade flag and module checkers) into one object, which is built through
 * the nested Builder. The Builder fills in defaults and tries to add a BuiltinModule first. ApSdk
 * reads the values back through the package-private getters. build() hands over the builder's own
 * module list, so the built option and the builder share that list.
 */
package net.vallara.autopilot.facade;

import android.app.Application;

import app.autopilot.base.Checker;
import app.autopilot.sdk.base.LogListener;
import app.autopilot.sdk.base.util.Logger;
import app.autopilot.sdk.modules.builtin.BuiltinModule;

import java.util.ArrayList;
import java.util.List;

public final class ApInitOption {
    private final String channel;
    private final String version;
    private final String appKey;
    private final boolean upgradeUser;
    private final Application application;
    private final LifecycleHandler lifecycleHandler;
    /**
     * This is the same list object the Builder filled, not a copy. ApSdk.init calls isReady on
     * each entry.
     */
    private final List<Checker> modules;
    /**
     * May be null; ApSdk.init only replaces the Logger's listener when this is non-null.
     */
    private final LogListener reporter;

    /**
     * Stores every argument as given, with no null checks or copying.
     */
    public ApInitOption(final Application application, final LifecycleHandler lifecycleHandler, final boolean upgradeUser, final String appKey, final String channel, final String version, final LogListener listener, final List<Checker> modules) {
        this.application = application;
        this.lifecycleHandler = lifecycleHandler;
        this.upgradeUser = upgradeUser;
        this.appKey = appKey;
        this.channel = channel;
        this.version = version;
        this.reporter = listener;
        this.modules = modules;
    }

    public LogListener getReporter() {
        return reporter;
    }

    Application getApplication() {
        return application;
    }

    String getChannel() {
        return channel;
    }

    String getVersion() {
        return version;
    }

    List<Checker> getModules() {
        return modules;
    }

    String getAppKey() {
        return appKey;
    }

    LifecycleHandler getLifecycleHandler() {
        return lifecycleHandler;
    }

    /**
     * Passed straight into core.init on the background init task.
     */
    boolean isUpgradeUser() {
        return upgradeUser;
    }

    public final static class Builder {
        private final Application application;
        private final LifecycleHandler lifecycleHandler;
        private String channel = "";
        private String appKey = "";
        private String version = "";
        /**
         * Stays null unless setReporter is called.
         */
        private LogListener reporter;
        private boolean upgradeUser;

        private List<Checker> modules;


        public Builder(final Application application, final LifecycleHandler lifecycleHandler) {
            this.application = application;
            this.lifecycleHandler = lifecycleHandler;
            upgradeUser = false;
            modules = new ArrayList<>();
            // BuiltinModule may be absent at runtime. The NoClassDefFoundError is caught and
            // logged so the builder still works, with an empty module list.
            try {
                addModule(new BuiltinModule());
            } catch (NoClassDefFoundError e) {
                Logger.debug("ApInitOption.Builder", "addModule err: %s", e.getMessage());
            }
        }

        /**
         * Accepts null and duplicates alike; a module added twice has isReady called twice during
         * init.
         */
        public Builder addModule(final Checker module) {
            modules.add(module);
            return this;
        }

        /**
         * Modules added to this builder after build() also show up in the returned option, because
         * the list is shared.
         */
        public ApInitOption build() {
            return new ApInitOption(application, lifecycleHandler, upgradeUser, appKey, channel, version, reporter, modules);
        }

        public Builder setChannel(final String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setVersion(final String version) {
            this.version = version;
            return this;
        }

        public Builder setAppKey(final String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setReporter(final LogListener reporter) {
            this.reporter = reporter;
            return this;
        }

        /**
         * Once set, the flag can't be cleared on this builder.
         */
        public Builder setUpgradeUser() {
            Logger.debug("AP_App_InitOption", "This user is an upgrade user.");
            this.upgradeUser = true;
            return this;
        }
    }
}
