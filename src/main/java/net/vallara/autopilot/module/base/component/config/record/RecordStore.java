/*
 * Abstract ProviderModule that saves record names and SourceRecord lists, returns all stored
 * records and finds one record by its name; subclasses decide the storage.
 */
package net.vallara.autopilot.module.base.component.config.record;

import app.autopilot.base.ProviderModule;
import app.autopilot.base.data.SourceRecord;

import java.util.List;

public abstract class RecordStore extends ProviderModule {

    public abstract void saveNames(List<String> recordNames);

    public abstract List<SourceRecord> getRecords();

    public abstract SourceRecord findRecord(String recordName);

    public abstract void saveRecords(List<SourceRecord> records);

}
