package net.vallara.autopilot.core.cache.model.record;

import app.autopilot.base.data.TopicConfig;
import app.engine.registry.IntegerCertRegistry;

import java.util.List;

/**
 *  The LocalRecordModel class is the implementation of {@link RecordModel}.
 **/
public final class LocalRecordModel extends RecordModel {

    /**
     * Null until onCreate returns true. Every delegate dereferences it without a check.
     */
    private RecordAdapter adapter;

    /**
     *  Initialize the adapter.
     *
     *  @return True if the initialization succeeds, false if the source module is missing.
     **/
    @Override
    public boolean onCreate() {
        // Creation fails when the registry module is not registered.
        IntegerCertRegistry source = getModule(IntegerCertRegistry.class);
        if(source == null) {
            return false;
        }
        adapter = new RecordAdapter(source);
        return true;
    }

    /**
     *  Delegate the operation to {@link RecordAdapter#clear()}.
     **/
    @Override
    public void clear() {
        // Deletes every stored record through the source, unlike release, which keeps them.
        adapter.clear();
    }

    /**
     *  Delegate the operation to {@link RecordAdapter#getAll()}.
     *
     *  @return A list of T-type records.
     **/
    @Override
    public List<TopicConfig> getAll() {
        return adapter.getAll();
    }

    /**
     *  Delegate the operation to {@link RecordAdapter#put(TopicConfig)}.
     *
     *  @param record The record to save.
     **/
    @Override
    public void put(TopicConfig record) {
        adapter.put(record);
    }

    /**
     *  Delegate the operation to {@link RecordAdapter#putAll(List)}.
     *
     *  @param records The records to append.
     **/
    @Override
    public void putAll(List<TopicConfig> records) {
        adapter.putAll(records);
    }

    /**
     * Nothing is held in memory, so there is nothing to set up or free; stored records remain.
     */
    @Override
    public void onSetup() {}

    public void release() {}

}
