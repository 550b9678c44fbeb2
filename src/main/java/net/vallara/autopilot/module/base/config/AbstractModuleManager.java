package net.vallara.autopilot.module.base.config;

import app.autopilot.base.ProviderModule;
import f.a.a.m.n.config.KeyValuePair;
import net.vallara.autopilot.core.def.StateFlags;

import java.util.List;

/**
 * ProviderModule that adds and removes ActionTasks, reads typed values by topic id and key, and
 * lists records.
 */
public abstract class AbstractModuleManager extends ProviderModule {

    public abstract void addTask(ActionTask task);

    public abstract void removeTask(ActionTask task);

    public abstract <T> T readValue(String topicId, String key, Class<T> clazz);

    public abstract StateFlags findInfo(String topicId);

    public abstract List<KeyValuePair> getRecords();

}
