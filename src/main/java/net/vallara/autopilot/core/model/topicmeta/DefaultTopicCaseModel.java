/*
 * Default topic cases kept in table DEFAULT_TOPIC_CASE, exposed through the ResourceLoader data
 * methods. Each data method forwards to a DefaultCaseStore built in onInit, while the
 * DatabaseModel callbacks build a throwaway store of their own on the context from
 * AppContextProvider.
 */
package net.vallara.autopilot.core.model.topicmeta;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import app.autopilot.base.data.Placement;
import app.engine.loader.ResourceLoader;
import net.vallara.autopilot.core.AppContextProvider;
import net.vallara.autopilot.core.db.DatabaseModel;
import net.vallara.autopilot.core.topic.SqliteTopicCaseStore;
import net.vallara.autopilot.core.topic.TopicCaseStore;

/**
 * Delegates every data operation to a DefaultCaseStore on table DEFAULT_TOPIC_CASE. onCreate and
 * onUpgrade build their own store, so they do not depend on onInit.
 */
public final class DefaultTopicCaseModel
        extends ResourceLoader
        implements DatabaseModel {

    /**
     * A SqliteTopicCaseStore fixed to the table DEFAULT_TOPIC_CASE, with isDefault true.
     */
    static final class DefaultCaseStore extends SqliteTopicCaseStore {
        private final String databaseName;

        DefaultCaseStore(Context context) {
            super(context);
            databaseName = "";
        }

        /**
         * Always returns the value fixed in the constructor.
         */
        @Override
        public String getDatabaseName() {
            return databaseName;
        }

        @Override
        public String getTableName() {
            return "DEFAULT_TOPIC_CASE";
        }

        @Override
        public boolean isDefault() {
            return true;
        }
    }

    /**
     * Null until onInit runs. Data methods called before that throw NullPointerException.
     */
    private TopicCaseStore store;

    @Override
    public boolean onInit() {
        // Built before super.onInit runs, so the store exists once setup finishes.
        store = new DefaultCaseStore(getContext());
        return super.onInit();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Uses AppContextProvider because DatabaseManager may call this before onInit has given
        // the model a context.
        new DefaultCaseStore(AppContextProvider.get()).onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        new DefaultCaseStore(AppContextProvider.get()).onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * The data methods are plain pass-throughs, so order and missing ids follow the store.
     */
    @Override
    public List<Placement> getAll() {
        return store.getAll();
    }

    @Override
    public Placement fetch(String id) {
        return store.getTopic(id);
    }

    @Override
    public List<Placement> fetchAll(List<String> list) {
        return store.getTopics(list);
    }

    /**
     * The store's result is ignored, so this always returns true. The same holds for replace and
     * the delete methods.
     */
    @Override
    public boolean save(List<Placement> placements) {
        store.save(placements);
        return true;
    }

    @Override
    public boolean update(List<Placement> placements) {
        // update maps to the store's replace rather than to save.
        store.replace(placements);
        return true;
    }

    @Override
    public boolean removeKeys(List<String> list) {
        store.deleteTopics(list);
        return true;
    }

    @Override
    public boolean clear() {
        store.deleteAll();
        return true;
    }
}
