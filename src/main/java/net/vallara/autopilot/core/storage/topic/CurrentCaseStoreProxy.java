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
 * manager is null.
 */
public final class CurrentCaseStoreProxy extends StringDecoderRegistry implements DatabaseModel {
    private TopicCaseStore manager;

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
        // Table setup needs only the passed database, so a store with the application context and
        // an empty suffix is enough here.
        new AvailableCaseStore(AppContextProvider.get()).onUpgrade(db, oldV, newV);
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        new AvailableCaseStore(AppContextProvider.get()).onCreate(db);
    }

    /**
     * Returns true whatever the delegate does.
     */
    @Override
    public boolean removeKeys(List<String> topicIds) {
        manager.deleteTopics(topicIds);
        return true;
    }

    @Override
    public boolean clear() {
        manager.deleteAll();
        return true;
    }

    @Override
    public List<Placement> fetchAll(List<String> topicIds) {
        return manager.getTopics(topicIds);
    }

    @Override
    public List<Placement> getAll() {
        return manager.getAll();
    }

    @Override
    public boolean onInit() {
        manager = new AvailableCaseStore(getContext(), getKey().getValue());
        return super.onInit();
    }

    @Override
    public boolean update(List<Placement> placements) {
        manager.replace(placements);
        return true;
    }

    /**
     * Keeps its data in AVAILABLE_TOPIC_CASE, with the suffix as the database name. The proxy
     * passes its router id as the suffix.
     */
    static class AvailableCaseStore extends SqliteTopicCaseStore {
        private final String suffix;

        AvailableCaseStore(Context context) {
            super(context);
            suffix = "";
        }

        AvailableCaseStore(Context context, String serialNumber) {
            super(context);
            suffix = serialNumber;
        }

        @Override
        public String getTableName() {
            return "AVAILABLE_TOPIC_CASE";
        }

        @Override
        public boolean isPersistent() {
            return false;
        }

        @Override
        public String getDatabaseName() {
            return suffix;
        }
    }

    @Override
    public boolean save(List<Placement> records) {
        manager.save(records);
        return true;
    }

    @Override
    public Placement fetch(String topicId) {
        return manager.getTopic(topicId);
    }

    @Override
    public void setup() {
    }
}
