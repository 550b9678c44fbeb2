/*
 * Adapts a TopicCaseStore on the SQLite table LOCAL_LIFE_TIMETOPIC_CASE to the DatabaseModel
 * interface, forwarding each data call to the store that onInit creates. The schema callbacks
 * build a throwaway store from AppContextProvider instead of using the field, so they do not
 * depend on onInit having run. save maps to the store's replace and update to its save, and every
 * mutating call reports true whatever the store does.
 */
package net.vallara.autopilot.core.model.topicmeta;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.autopilot.base.data.Placement;
import app.engine.loader.ResourceLoader;

import java.util.List;

import net.vallara.autopilot.core.AppContextProvider;
import net.vallara.autopilot.core.db.DatabaseModel;
import net.vallara.autopilot.core.topic.SqliteTopicCaseStore;
import net.vallara.autopilot.core.topic.TopicCaseStore;

public final class TopicCaseModel extends ResourceLoader implements DatabaseModel<Placement, String> {
    private TopicCaseStore store;

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        new LocalTopicCaseStore(AppContextProvider.get()).onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        new LocalTopicCaseStore(AppContextProvider.get()).onCreate(db);
    }

    @Override
    public List<Placement> fetchAll(List<String> keys) {
        return this.store.getTopics(keys);
    }

    @Override
    public List<Placement> getAll() {
        return this.store.getAll();
    }

    @Override
    public boolean onInit() {
        this.store = new LocalTopicCaseStore(getContext());
        // The store is assigned before deferring to the base class's onInit, so it is set whatever
        // that call returns.
        return super.onInit();
    }

    @Override
    public boolean clear() {
        this.store.deleteAll();
        return true;
    }

    @Override
    public boolean removeKeys(List<String> keys) {
        this.store.deleteTopics(keys);
        return true;
    }

    @Override
    public boolean save(List<Placement> models) {
        this.store.replace(models);
        return true;
    }

    @Override
    public boolean update(List<Placement> models) {
        this.store.save(models);
        return true;
    }

    @Override
    public Placement fetch(String key) {
        return this.store.getTopic(key);
    }

    /**
     * Fixes the table name and an empty database name for the inherited SQLite store, and reports
     * isDefault as false.
     */
    static final class LocalTopicCaseStore extends SqliteTopicCaseStore {
        private final String databaseName = "";

        LocalTopicCaseStore(Context context) {
            super(context);
        }

        @Override
        public String getTableName() {
            return "LOCAL_LIFE_TIMETOPIC_CASE";
        }

        @Override
        public String getDatabaseName() {
            return this.databaseName;
        }

        @Override
        public boolean isDefault() {
            return false;
        }
    }
}
