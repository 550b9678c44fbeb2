package net.vallara.autopilot.core.cache.model.record;

import app.autopilot.base.ProviderModule;
import app.autopilot.base.data.TopicConfig;

import java.util.List;

/**
 *  The RecordModel class is for the operations on the stored records.
 **/
public abstract class RecordModel extends ProviderModule {

    /**
     *  Clear all records.
     **/
    public abstract void clear();

    /**
     *  Query all records.
     *
     *  @return A list of T-type records.
     **/
    public abstract List<TopicConfig> getAll();

    /**
     *  Save a single record.
     *
     *  @param record The record to save.
     **/
    public abstract void put(TopicConfig record);

    /**
     *  For batch appending records.
     *
     *  @param records The records to append.
     **/
    public abstract void putAll(List<TopicConfig> records);

}
