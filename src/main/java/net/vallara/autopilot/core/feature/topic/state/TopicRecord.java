/*
 * Implements a record module whose getters read typed options from the shared SessionEditor, each
 * under a key from TopicKeys or ConfigKeyTypes, and whose Editor stages writes in one
 * SessionEditor transaction until apply commits them. onCreate must succeed before any getter or
 * edit is used, since it fills the three store fields. When the status equals PushDispatcher.EMPTY
 * and no non-zero counter is stored, onCreate seeds counter, detail, mode and start time from
 * ModuleConfig. getCount, isActive and isEmpty turn absent values into 0 or false, while most
 * other getters return the stored object as it is.
 */
package net.vallara.autopilot.core.feature.topic.state;

import app.engine.shared.base.PushDispatcher;
import app.autopilot.base.data.TopicConfig;
import app.engine.editor.SessionEditor;
import app.engine.model.KeyedGroup;
import app.engine.model.OptionsStore;
import app.engine.task.ConfigKeyTypes;
import app.engine.shared.base.storage.keys.TopicKeys;
import app.engine.task.TypeToken;
import f.a.a.m.n.config.Report;
import f.a.a.m.n.config.Targeting;
import net.vallara.autopilot.module.base.service.topic.record.RecordModule;
import net.vallara.autopilot.module.base.model.ModuleConfig;
import net.vallara.autopilot.module.base.playback.PlaybackState;

public final class TopicRecord extends RecordModule {
    /**
     * These three fields stay null until onCreate resolves them, so a getter or edit called
     * earlier throws a NullPointerException.
     */
    private TopicKeys topicStore;
    private ConfigKeyTypes configStore;
    private SessionEditor sharedStore;

    /**
     * The typed read helpers pass the key and a TypeToken to getOption; callers such as getCount
     * and getCounter handle a null result as absent.
     */
    private Boolean readBoolean(String key) {
        return sharedStore.getOption(key, TypeToken.BOOLEAN_TYPE);
    }

    private Double readDouble(String key) {
        return sharedStore.getOption(key, TypeToken.DOUBLE_TYPE);
    }

    private Integer readInteger(String key) {
        return sharedStore.getOption(key, TypeToken.INTEGER_TYPE);
    }

    private Long readLong(String key) {
        return sharedStore.getOption(key, TypeToken.LONG_TYPE);
    }

    @Override
    public Double getDouble() {
        return readDouble(configStore.getDoubleKey());
    }

    @Override
    public Targeting getTargeting() {
        return sharedStore.getOption(topicStore.getTargetingKey(), TypeToken.TARGETING_TYPE);
    }

    @Override
    public int getCount() {
        // A missing count reads as 0; Editor.setActive raises this count by one on each call.
        Integer count = readInteger(topicStore.getCountKey());
        return count == null ? 0 : count;
    }

    @Override
    public boolean isActive() {
        // A missing active value reads as false.
        Boolean active = readBoolean(topicStore.getBooleanKey());
        return active == null ? false : active;
    }

    @Override
    public boolean isEmpty() {
        // A null counter and a counter of 0 both make the record empty.
        Integer counter = getCounter();
        counter = counter == null ? 0 : counter;
        return counter == 0;
    }

    @Override
    public boolean hasChanged() {
        // An empty record always counts as changed, whether or not PlaybackState is available.
        if (isEmpty()) {
            return true;
        }

        PlaybackState state = getService(PlaybackState.class);
        if (state != null) {
            // The record counts as changed when the stored counter differs from the playback retry
            // count, with a null counter taken as 0; for example, retry count 3 and counter 2 give
            // true. Without a PlaybackState service the result is false.
            return state.getRetryCount() != (getCounter() == null ? 0 : getCounter());
        }

        return false;
    }

    @Override
    public Boolean getFlag() {
        return readBoolean(topicStore.getFlagKey());
    }

    @Override
    public boolean onCreate() {
        // The services are resolved in order, and the first missing one returns false before
        // super.onCreate runs, so the later fields stay null.
        sharedStore = getService(SessionEditor.class);
        if (sharedStore == null) {
            return false;
        }

        topicStore = getService(TopicKeys.class);
        if (topicStore == null) {
            return false;
        }

        configStore = getService(ConfigKeyTypes.class);
        if (configStore == null) {
            return false;
        }

        ModuleConfig metaRecord = getService(ModuleConfig.class);
        if (metaRecord == null) {
            return false;
        }

        // Seeding happens only for the EMPTY status and an empty record; if ModuleConfig reports
        // version 0, the counter stays 0 and the record is seeded again on the next onCreate.
        if (getStatus().equals(PushDispatcher.EMPTY)) {
            if (isEmpty()) {
                // All four values go into one transaction and are committed together by the final
                // apply.
                edit().setCounter(metaRecord.getVersion()).setDetail(metaRecord.getChannel()).setMode(metaRecord.getRegion()).setStartTime(metaRecord.getUpdateTime()).apply();
            }
        }

        return super.onCreate();
    }

    @Override
    public RecordModule.Editor edit() {
        // Each call builds a new Editor with its own transaction, so writes made through one
        // editor are committed only by that editor's apply.
        return new Editor(topicStore, configStore, sharedStore);
    }

    @Override
    public KeyedGroup getGroup() {
        return sharedStore.getOption(configStore.getEntriesKey(), TypeToken.KEYED_GROUP_TYPE);
    }

    @Override
    public Report getReport() {
        return sharedStore.getOption(topicStore.getReportKey(), TypeToken.REPORT_TYPE);
    }

    @Override
    public TopicConfig getConfig() {
        return sharedStore.getOption(topicStore.getConfigKey(), TypeToken.TOPIC_CONFIG_TYPE);
    }

    @Override
    public Long getStartTime() {
        return readLong(topicStore.getStartKey());
    }

    @Override
    public Integer getCounter() {
        return readInteger(topicStore.getCounterKey());
    }

    @Override
    public Long getEndTime() {
        return readLong(topicStore.getEndKey());
    }

    @Override
    public OptionsStore getOptions() {
        return sharedStore.getOption(topicStore.getOptionsKey(), TypeToken.OPTIONS_STORE_TYPE);
    }

    @Override
    public Long getExpireTime() {
        return readLong(topicStore.getExpireKey());
    }

    /**
     * This module holds nothing that needs releasing.
     */
    @Override
    public void onRelease() {
    }

    /**
     * The Editor's setters stage values under their store keys and return this, so calls can be
     * chained before a single apply.
     */
    public static final class Editor extends RecordModule.Editor {
        private final SessionEditor sharedStore;
        private final TopicKeys topicStore;
        private final ConfigKeyTypes configStore;
        /**
         * The transaction is obtained once in the constructor, and every put from this editor goes
         * into it.
         */
        private final SessionEditor.Transaction storeEditor;

        Editor(TopicKeys topicStore, ConfigKeyTypes configStore, SessionEditor sharedStore) {
            this.topicStore = topicStore;
            this.configStore = configStore;
            this.sharedStore = sharedStore;
            this.storeEditor = sharedStore.getEditor();
        }

        /**
         * All setters route through this helper, which stages the value and returns this editor
         * for chaining.
         */
        private <T> RecordModule.Editor put(String key, T value) {
            storeEditor.put(key, value);
            return this;
        }

        @Override
        public void apply() {
            // Commits every write staged since this editor was created.
            storeEditor.commit();
        }

        @Override
        public RecordModule.Editor setName(String name) {
            return put(configStore.getNameKey(), name);
        }

        @Override
        public RecordModule.Editor setLabel(String label) {
            return put(configStore.getLabelKey(), label);
        }

        @Override
        public RecordModule.Editor setDetail(String detail) {
            return put(topicStore.getDetailKey(), detail);
        }

        @Override
        public RecordModule.Editor setCounter(Integer counter) {
            return put(topicStore.getCounterKey(), counter);
        }

        @Override
        public RecordModule.Editor setStartTime(Long startTime) {
            return put(topicStore.getStartKey(), startTime);
        }

        /**
         * The argument named version is stored under the end-time key, the same key that
         * getEndTime reads.
         */
        @Override
        public RecordModule.Editor setEndTime(long version) {
            return put(topicStore.getEndKey(), version);
        }

        @Override
        public RecordModule.Editor setMode(String mode) {
            return put(topicStore.getModeKey(), mode);
        }

        @Override
        public RecordModule.Editor setOptions(OptionsStore customPreferences) {
            return put(topicStore.getOptionsKey(), customPreferences);
        }

        @Override
        public RecordModule.Editor setExpireTime(long expiredTime) {
            return put(topicStore.getExpireKey(), expiredTime);
        }

        @Override
        public RecordModule.Editor setTargeting(Targeting targeting) {
            return put(topicStore.getTargetingKey(), targeting);
        }

        @Override
        public RecordModule.Editor setConfig(TopicConfig rawInfo) {
            return put(topicStore.getConfigKey(), rawInfo);
        }

        @Override
        public RecordModule.Editor setDescription(String description) {
            return put(topicStore.getDescriptionKey(), description);
        }

        @Override
        public RecordModule.Editor setNumber(int number) {
            return put(topicStore.getNumberKey(), number);
        }

        @Override
        public RecordModule.Editor setActive(boolean active) {
            // Besides storing the flag, each call raises the count, which is read from
            // sharedStore, with a missing value taken as 0. When no count is stored, the first
            // call stages 1.
            put(topicStore.getBooleanKey(), active);
            Integer count = sharedStore.getOption(topicStore.getCountKey(), TypeToken.INTEGER_TYPE);
            count = count == null ? 0 : count;
            put(topicStore.getCountKey(), count + 1);
            return this;
        }

        @Override
        public RecordModule.Editor setFlag(boolean backup) {
            // The argument named backup is stored under the flag key, the key that getFlag reads.
            return put(topicStore.getFlagKey(), backup);
        }

        @Override
        public RecordModule.Editor setValue(double value) {
            // The value goes under ConfigKeyTypes' double key, the key that getDouble reads back.
            return put(configStore.getDoubleKey(), value);
        }

        @Override
        public RecordModule.Editor setGroup(final KeyedGroup values) {
            return put(configStore.getEntriesKey(), values);
        }
    }
}
