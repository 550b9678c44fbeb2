package net.vallara.autopilot.core.cache.model.record;

import app.autopilot.base.data.TopicConfig;
import app.engine.registry.IntegerCertRegistry;
import app.util.CollectionUtils;

import java.util.Collections;
import java.util.List;

/**
 *  The RecordAdapter class forwards the record operations of {@link LocalRecordModel} to the source.
 **/
final class RecordAdapter {

    /**
     * Nothing is kept in memory; every call goes straight to the source.
     */
    private final IntegerCertRegistry source;

    RecordAdapter(IntegerCertRegistry source) {
        this.source = source;
    }

    /**
     *  Clear all records.
     **/
    void clear() {
        source.clear();
    }

    /**
     * Get all the recordes.
     *
     * @return A list of T-type records.
     */
    List<TopicConfig> getAll() {
        return source.getAll();
    }

    /**
     *  Save a single record.
     *
     *  @param record The record to save.
     **/
    void put(TopicConfig record) {
        // A single record and a batch both go through save.
        source.save(Collections.singletonList(record));
    }

    /**
     *  For batch appending records. Empty lists are ignored.
     *
     *  @param records The records to append.
     **/
    void putAll(List<TopicConfig> records) {
        // A null or empty list makes no call to the source.
        if(CollectionUtils.isEmpty(records)) {
            return;
        }
        source.save(records);
    }

}
