/*
 * Exposes a module's configuration as typed values held in a key/value store service, and writes
 * changes back through a builder. onCreate looks up three services: the store reader and two
 * sources of key names. Each getter gets a key name from one of those sources and reads that key
 * from the store with a type token for the expected type. toBuilder hands the same three services
 * to Editor, whose setters put values into the store's editor under key names from the same
 * sources, until apply() is called. isEnabled and isDebug derive flags from the stored version
 * number and, for isDebug, from a PlaybackState service's retry count.
 */
package net.vallara.autopilot.core.analytics;

import android.text.TextUtils;

import f.a.a.m.n.config.ConfigGroup;
import app.engine.model.NamedSet;
import app.engine.model.StringKey;
import app.engine.task.ConfigKeyTypes;
import app.engine.common.lib.storage.task.SessionInfo;
import app.engine.task.StoreTask;
import app.engine.task.TypeToken;
import net.vallara.autopilot.module.base.model.ModuleConfig;
import net.vallara.autopilot.module.base.playback.PlaybackState;

/**
 * Has only a no-argument constructor and gets every dependency through getService in onCreate, so
 * an instance can't be used until that lifecycle step has run.
 */
public final class AnalyticsInfo extends ModuleConfig {
    /**
     * Store that every getter reads from. It stays null until onCreate finds a StoreTask service,
     * so getters must not be called before onCreate has returned true.
     */
    private StoreTask reader;
    /**
     * Supplies key names for values such as the times, version, region, retry limit and content.
     * Set by onCreate as the second of the three services.
     */
    private SessionInfo sessionInfo;
    /**
     * Supplies key names for the other values, such as app key, locale, device id and timeout. Set
     * by onCreate as the last of the three services.
     */
    private ConfigKeyTypes deviceInfo;

    public AnalyticsInfo() {
    }

    /**
     * The four helpers send each read through getOption with the matching type token, so the store
     * decides how a raw value maps to Boolean, Integer, Long or String.
     */
    private Boolean parseBoolean(String key) {
        return this.reader.getOption(key, TypeToken.BOOLEAN_TYPE);
    }

    private Integer parseInteger(String key) {
        return this.reader.getOption(key, TypeToken.INTEGER_TYPE);
    }

    private Long parseLong(String key) {
        return this.reader.getOption(key, TypeToken.LONG_TYPE);
    }

    private String parseString(String key) {
        return this.reader.getOption(key, TypeToken.STRING_TYPE);
    }

    @Override
    public String getAppKey() {
        return this.parseString(this.deviceInfo.appKeyName());
    }

    @Override
    public String getAppSecret() {
        return this.parseString(this.deviceInfo.appSecretName());
    }

    @Override
    public Long getCreateTime() {
        return this.parseLong(this.sessionInfo.createTimeKey());
    }

    @Override
    public Long getUpdateTime() {
        return this.parseLong(this.sessionInfo.updateTimeKey());
    }

    @Override
    public StringKey getPolicy() {
        // Unlike the plain string getters, the policy, schedule and content reads pass their own
        // type tokens, so the store returns a StringKey, NamedSet or ConfigGroup directly.
        return this.reader.getOption(this.sessionInfo.policyKey(), TypeToken.STRING_KEY_TYPE);
    }

    @Override
    public NamedSet getSchedule() {
        return this.reader.getOption(this.deviceInfo.scheduleKey(), TypeToken.NAMED_SET_TYPE);
    }

    @Override
    public String getChannel() {
        return this.parseString(this.sessionInfo.channelKey());
    }

    @Override
    public Integer getVersion() {
        return this.parseInteger(this.sessionInfo.versionKey());
    }

    @Override
    public String getRegion() {
        return this.parseString(this.sessionInfo.regionKey());
    }

    @Override
    public String getLocale() {
        return this.parseString(this.deviceInfo.localeKey());
    }

    @Override
    public String getCountry() {
        return this.parseString(this.sessionInfo.countryKey());
    }

    @Override
    public String getDeviceId() {
        return this.parseString(this.deviceInfo.deviceIdKey());
    }

    @Override
    public String getPackageName() {
        return this.parseString(this.deviceInfo.packageNameKey());
    }

    @Override
    public String getSdkVersion() {
        return this.parseString(this.deviceInfo.sdkVersionKey());
    }

    @Override
    public Long getExpireTime() {
        return this.parseLong(this.sessionInfo.expireTimeKey());
    }

    @Override
    public String getEndpoint() {
        return this.parseString(this.deviceInfo.endpointKey());
    }

    @Override
    public Integer getRetryLimit() {
        return this.parseInteger(this.sessionInfo.retryLimitKey());
    }

    @Override
    public Long getTimeout() {
        return this.parseLong(this.deviceInfo.timeoutKey());
    }

    @Override
    public boolean isEnabled() {
        // A missing version counts as 0, so isEnabled is true both for a stored 0 and for no
        // stored version. For example, version 2 gives false.
        Integer version = this.getVersion();
        if (version == null) {
            version = 0;
        }

        return version == 0;
    }

    @Override
    public boolean isDebug() {
        // An enabled config is always reported as debug, so the PlaybackState check is reached
        // only when the version is nonzero.
        if (this.isEnabled()) {
            return true;
        } else {
            // Looked up on every call rather than in onCreate, so a missing PlaybackState makes
            // this return false and does not make creation fail.
            PlaybackState state = this.getService(PlaybackState.class);
            if (state != null) {
                // Debug when the retry count differs from the version. For example, version 3 with
                // retry count 3 gives false, and with retry count 1 gives true; the null-to-0
                // fallback matches isEnabled.
                return state.getRetryCount() != (this.getVersion() == null ? 0 : this.getVersion());
            } else {
                return false;
            }
        }
    }

    @Override
    public Boolean isSandbox() {
        return this.parseBoolean(this.deviceInfo.sandboxKey());
    }

    @Override
    public boolean onCreate() {
        // Services are looked up in a fixed order, and creation stops at the first missing one by
        // returning false without calling super.onCreate. Fields that were already assigned stay
        // assigned.
        this.reader = this.getService(StoreTask.class);
        if (this.reader == null) {
            return false;
        } else {
            this.sessionInfo = this.getService(SessionInfo.class);
            if (this.sessionInfo == null) {
                return false;
            } else {
                this.deviceInfo = this.getService(ConfigKeyTypes.class);
                // super.onCreate runs only once all three fields are non-null, and its result
                // becomes this method's result.
                return this.deviceInfo == null ? false : super.onCreate();
            }
        }
    }

    @Override
    public net.vallara.autopilot.module.base.model.ModuleConfig.Builder toBuilder() {
        // Each call builds a new Editor over the current services. It needs a successful onCreate
        // first, because with a null reader the Editor constructor's task.getEditor() call throws
        // a NullPointerException.
        return new Editor(this.sessionInfo, this.deviceInfo, this.reader);
    }

    @Override
    public String getName() {
        return this.parseString(this.deviceInfo.nameKey());
    }

    @Override
    public Integer getPriorityLevel() {
        return this.parseInteger(this.deviceInfo.priorityLevelKey());
    }

    @Override
    public String getKind() {
        return this.parseString(this.deviceInfo.kindKey());
    }

    @Override
    public String getPath() {
        return this.parseString(this.deviceInfo.pathKey());
    }

    @Override
    public Integer getWeight() {
        return this.parseInteger(this.sessionInfo.weightKey());
    }

    @Override
    public Integer getLimit() {
        return this.parseInteger(this.sessionInfo.limitKey());
    }

    @Override
    public ConfigGroup getContent() {
        return this.reader.getOption(this.sessionInfo.contentKey(), TypeToken.CONFIG_GROUP_TYPE);
    }

    @Override
    public String getSummary() {
        return this.parseString(this.deviceInfo.summaryKey());
    }

    @Override
    public String getNote() {
        return this.parseString(this.deviceInfo.noteKey());
    }

    @Override
    public String getOrigin() {
        return this.parseString(this.deviceInfo.originKey());
    }

    /**
     * Builder that writes through the store's editor. It also keeps the reader so that setTitle
     * and setUrl can check what is already stored. Every setter returns this, so calls can be
     * chained before apply().
     */
    public static final class Editor extends net.vallara.autopilot.module.base.model.ModuleConfig.Builder {
        private final SessionInfo session;
        private final ConfigKeyTypes device;
        private final StoreTask.Editor fieldEditor;
        private final StoreTask reader;

        Editor(SessionInfo info, ConfigKeyTypes types, StoreTask task) {
            this.session = info;
            this.device = types;
            // One editor is taken per Editor instance, so every put from this builder goes to the
            // same store editor, and apply() calls apply on that one editor.
            this.fieldEditor = task.getEditor();
            this.reader = task;
        }

        /**
         * Puts the value even when it is null, passing it to the store editor unchanged. Most
         * setters use it, including all those with primitive parameters, whose boxed values are
         * never null.
         */
        private <T> net.vallara.autopilot.module.base.model.ModuleConfig.Builder putRequired(String key, T value) {
            this.fieldEditor.put(key, value);
            return this;
        }

        /**
         * Skips the put when the value is null, so a null argument leaves the store's value under
         * that key as it was. Used only by the setters that take a boxed Long, Integer or Double.
         */
        private <T> net.vallara.autopilot.module.base.model.ModuleConfig.Builder putOptional(String key, T value) {
            if (value != null) {
                this.fieldEditor.put(key, value);
            }
            return this;
        }

        @Override
        public net.vallara.autopilot.module.base.model.ModuleConfig.Builder setSchedule(NamedSet value) {
            // Each setter only picks which key-name method to call and passes its value through to
            // the editor unchanged.
            return this.putRequired(this.device.scheduleKey(), value);
        }

        @Override
        public net.vallara.autopilot.module.base.model.ModuleConfig.Builder setAppSecret(String value) {
            return this.putRequired(this.device.appSecretWriteKey(), value);
        }

        @Override
        public net.vallara.autopilot.module.base.model.ModuleConfig.Builder setAppKey(String value) {
            return this.putRequired(this.device.appKeyWriteKey(), value);
        }

        @Override
        public net.vallara.autopilot.module.base.model.ModuleConfig.Builder setEndpoint(String value) {
            return this.putRequired(this.session.channelKey(), value);
        }

        @Override
        public net.vallara.autopilot.module.base.model.ModuleConfig.Builder setVersion(int value) {
            return this.putRequired(this.session.versionKey(), value);
        }

        @Override
        public net.vallara.autopilot.module.base.model.ModuleConfig.Builder setRegion(String value) {
            return this.putRequired(this.session.regionKey(), value);
        }

        @Override
        public net.vallara.autopilot.module.base.model.ModuleConfig.Builder setChannel(String value) {
            return this.putRequired(this.device.localeKey(), value);
        }

        @Override
        public net.vallara.autopilot.module.base.model.ModuleConfig.Builder setLocale(String value) {
            return this.putRequired(this.session.countryKey(), value);
        }

        @Override
        public net.vallara.autopilot.module.base.model.ModuleConfig.Builder setExpireTime(Long value) {
            // Because this goes through putOptional, setExpireTime(null) writes nothing and does
            // not clear a stored time.
            return this.putOptional(this.device.expireTimeWriteKey(), value);
        }

        @Override
        public net.vallara.autopilot.module.base.model.ModuleConfig.Builder setCountry(String value) {
            return this.putRequired(this.device.deviceIdKey(), value);
        }

        @Override
        public net.vallara.autopilot.module.base.model.ModuleConfig.Builder setDeviceId(String value) {
            return this.putRequired(this.device.packageNameKey(), value);
        }

        @Override
        public net.vallara.autopilot.module.base.model.ModuleConfig.Builder setPackageName(String value) {
            return this.putRequired(this.device.sdkVersionKey(), value);
        }

        @Override
        public net.vallara.autopilot.module.base.model.ModuleConfig.Builder setRetryLimit(int value) {
            return this.putRequired(this.device.retryLimitWriteKey(), value);
        }

        @Override
        public net.vallara.autopilot.module.base.model.ModuleConfig.Builder setBatchSize(int value) {
            return this.putRequired(this.device.batchSizeKey(), value);
        }

        @Override
        public net.vallara.autopilot.module.base.model.ModuleConfig.Builder setWeight(int value) {
            return this.putRequired(this.device.weightWriteKey(), value);
        }

        @Override
        public net.vallara.autopilot.module.base.model.ModuleConfig.Builder setLimit(int value) {
            return this.putRequired(this.device.limitWriteKey(), value);
        }

        @Override
        public net.vallara.autopilot.module.base.model.ModuleConfig.Builder setSummary(String value) {
            return this.putRequired(this.device.summaryWriteKey(), value);
        }

        @Override
        public net.vallara.autopilot.module.base.model.ModuleConfig.Builder setTimeout(long value) {
            return this.putRequired(this.session.expireTimeKey(), value);
        }

        @Override
        public net.vallara.autopilot.module.base.model.ModuleConfig.Builder setNote(String value) {
            return this.putRequired(this.device.endpointKey(), value);
        }

        @Override
        public net.vallara.autopilot.module.base.model.ModuleConfig.Builder setRank(int value) {
            return this.putRequired(this.session.retryLimitKey(), value);
        }

        @Override
        public net.vallara.autopilot.module.base.model.ModuleConfig.Builder setCreateTime(long value) {
            return this.putRequired(this.device.timeoutKey(), value);
        }

        @Override
        public net.vallara.autopilot.module.base.model.ModuleConfig.Builder setEnabled(boolean value) {
            return this.putRequired(this.device.sandboxKey(), value);
        }

        @Override
        public void apply() {
            // Delegates to the editor taken in the constructor. The builder keeps no state of its
            // own to reset, so setter calls made after apply() go to that same editor.
            this.fieldEditor.apply();
        }

        @Override
        public net.vallara.autopilot.module.base.model.ModuleConfig.Builder setOrigin(String value) {
            return this.putRequired(this.device.originWriteKey(), value);
        }

        @Override
        public net.vallara.autopilot.module.base.model.ModuleConfig.Builder setPath(String value) {
            return this.putRequired(this.device.nameKey(), value);
        }

        @Override
        public net.vallara.autopilot.module.base.model.ModuleConfig.Builder setMaxAttempts(int value) {
            return this.putRequired(this.device.maxAttemptsKey(), value);
        }

        @Override
        public net.vallara.autopilot.module.base.model.ModuleConfig.Builder setMinAttempts(int value) {
            return this.putRequired(this.device.priorityLevelKey(), value);
        }

        @Override
        public net.vallara.autopilot.module.base.model.ModuleConfig.Builder setKind(String value) {
            return this.putRequired(this.device.kindWriteKey(), value);
        }

        @Override
        public net.vallara.autopilot.module.base.model.ModuleConfig.Builder setName(String value) {
            return this.putRequired(this.device.kindKey(), value);
        }

        @Override
        public net.vallara.autopilot.module.base.model.ModuleConfig.Builder setSource(String value) {
            return this.putRequired(this.device.pathKey(), value);
        }

        @Override
        public net.vallara.autopilot.module.base.model.ModuleConfig.Builder setPriorityLevel(Integer value) {
            // setPriorityLevel, setLevel and setScore take boxed types, so putOptional can treat
            // null as "leave unchanged".
            return this.putOptional(this.device.priorityLevelWriteKey(), value);
        }

        @Override
        public net.vallara.autopilot.module.base.model.ModuleConfig.Builder setLevel(Integer value) {
            return this.putOptional(this.device.levelKey(), value);
        }

        // Only written while no value is stored yet
        @Override
        public net.vallara.autopilot.module.base.model.ModuleConfig.Builder setTitle(String value) {
            // The check reads through the reader, so a stored null or empty string (as
            // TextUtils.isEmpty sees it) counts as absent and is replaced. A non-empty stored
            // title makes this return this without writing, whatever value is passed.
            return !TextUtils.isEmpty(this.reader.getOption(this.device.titleKey(), TypeToken.STRING_TYPE)) ? this : this.putRequired(this.device.titleKey(), value);
        }

        @Override
        public net.vallara.autopilot.module.base.model.ModuleConfig.Builder setSlots(int value) {
            return this.putRequired(this.session.weightKey(), value);
        }

        @Override
        public net.vallara.autopilot.module.base.model.ModuleConfig.Builder setCapacity(int value) {
            return this.putRequired(this.session.limitKey(), value);
        }

        @Override
        public net.vallara.autopilot.module.base.model.ModuleConfig.Builder setContent(ConfigGroup value) {
            // Content is written under the same session key that getContent reads back with the
            // ConfigGroup type token.
            return this.putRequired(this.session.contentKey(), value);
        }

        @Override
        public net.vallara.autopilot.module.base.model.ModuleConfig.Builder setDescription(String value) {
            return this.putRequired(this.device.summaryKey(), value);
        }

        @Override
        public net.vallara.autopilot.module.base.model.ModuleConfig.Builder setCategory(String value) {
            return this.putRequired(this.device.noteKey(), value);
        }

        @Override
        public net.vallara.autopilot.module.base.model.ModuleConfig.Builder setToken(String value) {
            return this.putRequired(this.device.originKey(), value);
        }

        // Only written while no value is stored yet
        @Override
        public net.vallara.autopilot.module.base.model.ModuleConfig.Builder setUrl(String value) {
            // Same guard as setTitle, with the check and the write on the same appKeyName key: an
            // empty stored value is replaced, and a non-empty one is kept.
            return !TextUtils.isEmpty(this.reader.getOption(this.device.appKeyName(), TypeToken.STRING_TYPE)) ? this : this.putRequired(this.device.appKeyName(), value);
        }

        @Override
        public net.vallara.autopilot.module.base.model.ModuleConfig.Builder setTag(String value) {
            return this.putRequired(this.device.appSecretName(), value);
        }

        @Override
        public net.vallara.autopilot.module.base.model.ModuleConfig.Builder setLabel(String value) {
            return this.putRequired(this.device.labelKey(), value);
        }

        @Override
        public net.vallara.autopilot.module.base.model.ModuleConfig.Builder setFormat(String value) {
            return this.putRequired(this.device.channelInfoKey(), value);
        }

        @Override
        public net.vallara.autopilot.module.base.model.ModuleConfig.Builder setDelay(long value) {
            // The setters with primitive long parameters always write, unlike setExpireTime, which
            // takes a Long and skips null.
            return this.putRequired(this.session.createTimeKey(), value);
        }

        @Override
        public net.vallara.autopilot.module.base.model.ModuleConfig.Builder setMimeType(String value) {
            return this.putRequired(this.session.mimeTypeKey(), value);
        }

        @Override
        public net.vallara.autopilot.module.base.model.ModuleConfig.Builder setInterval(long value) {
            return this.putRequired(this.session.updateTimeKey(), value);
        }

        @Override
        public net.vallara.autopilot.module.base.model.ModuleConfig.Builder setScore(Double value) {
            return this.putOptional(this.device.scoreKey(), value);
        }

        @Override
        public net.vallara.autopilot.module.base.model.ModuleConfig.Builder setPolicy(StringKey value) {
            // The StringKey is put unchanged, and getPolicy reads the same session policy key back
            // with the StringKey type token.
            return this.putRequired(this.session.policyKey(), value);
        }
    }
}
