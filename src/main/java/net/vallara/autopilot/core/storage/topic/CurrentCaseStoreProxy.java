/*
 * Presents Placement records, which SqliteTopicCaseStore keeps in table AVAILABLE_TOPIC_CASE,
 * through the DatabaseModel interface. The data calls go straight to the store field. The boolean
 * ones, removeKeys, clear, update and save, return true without checking what the store did. The
 * schema callbacks go to a separate store built just for that call, not to the field, and setup
 * and onRelease do nothing.
 */
package net.vallara.autopilot.core.storage.topic;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.autopilot.base.data.Placement;
import app.engine.registry.StringDecoderRegistry;

import java.util.List;

import net.vallara.autopilot.core.AppContextProvider;
import net.vallara.autopilot.core.db.DatabaseModel;
import net.vallara.autopilot.core.topic.SqliteTopicCaseStore;
import net.vallara.autopilot.core.topic.TopicCaseStore;

/**
 * Forwards every data call to an AvailableCaseStore built in onInit. onInit must run first, or
 * store is null.
 */
public final class CurrentCaseStoreProxy extends StringDecoderRegistry implements DatabaseModel {
    private TopicCaseStore store;

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
        // The temporary store has an empty suffix and takes its context from AppContextProvider,
        // so schema work does not depend on onInit having run.
        new AvailableCaseStore(AppContextProvider.get()).onUpgrade(db, oldV, newV);
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        new AvailableCaseStore(AppContextProvider.get()).onCreate(db);
    }

    @Override
    public boolean removeKeys(List<String> topicIds) {
        store.deleteTopics(topicIds);
        return true;
    }

    @Override
    public boolean clear() {
        store.deleteAll();
        return true;
    }

    @Override
    public List<Placement> fetchAll(List<String> topicIds) {
        return store.getTopics(topicIds);
    }

    @Override
    public List<Placement> getAll() {
        return store.getAll();
    }

    @Override
    public boolean onInit() {
        // The registry key value becomes the store's database name, and this method returns
        // whatever super.onInit returns.
        store = new AvailableCaseStore(getContext(), getKey().getValue());
        return super.onInit();
    }

    @Override
    public boolean update(List<Placement> placements) {
        store.replace(placements);
        return true;
    }

    /**
     * Keeps its data in AVAILABLE_TOPIC_CASE, with the suffix as the database name. The proxy
     * passes its key value as the suffix.
     */
    static class AvailableCaseStore extends SqliteTopicCaseStore {
        /**
         * Empty for the instances built only to run onCreate and onUpgrade.
         */
        private final String suffix;

        AvailableCaseStore(Context context) {
            super(context);
            suffix = "";
        }

        AvailableCaseStore(Context context, String suffix) {
            super(context);
            this.suffix = suffix;
        }

        @Override
        public String getTableName() {
            return "AVAILABLE_TOPIC_CASE";
        }

        @Override
        public boolean isDefault() {
            return false;
        }

        @Override
        public String getDatabaseName() {
            return suffix;
        }
    }

    @Override
    public boolean save(List<Placement> records) {
        store.save(records);
        return true;
    }

    @Override
    public Placement fetch(String topicId) {
        return store.getTopic(topicId);
    }

    @Override
    public void setup() {
    }
}
