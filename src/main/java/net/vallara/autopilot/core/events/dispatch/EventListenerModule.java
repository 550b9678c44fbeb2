/*
 * Collects, at creation, every registered module whose key class is a ServiceModule and whose
 * mapped class is a ResultListener. It then starts TopicCheckRunner with a forwarder that passes
 * each RuleResponse to those listeners in turn. The listener list is filled completely before the
 * checks run, and the forwarder reaches it only through a weak reference to the module.
 */
package net.vallara.autopilot.core.events.dispatch;

import app.autopilot.base.Module;
import app.autopilot.base.ServiceModule;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.vallara.autopilot.core.CoreModuleRegistry;
import net.vallara.autopilot.core.topic.init.TopicCheckRunner;
import net.vallara.autopilot.module.base.BaseModuleRegistry;
import net.vallara.autopilot.module.base.feature.result.listener.ResultListener;
import net.vallara.autopilot.module.base.feature.result.listener.data.RuleResponse;

/**
 * EventListenerModule dispatches incoming results to all registered modules implementing {@link ResultListener}
 */

public final class EventListenerModule extends ListenerModuleBase {

    /**
     * Filled once in onCreate, in the merged map's iteration order, and results are delivered to
     * listeners in that same order.
     */
    private final List<ResultListener> listeners = new ArrayList<>();

    @Override
    public boolean onCreate() {

        //  Collect all listeners
        final Map<Class<?>, Class<?>> keyToListenerMap = CoreModuleRegistry.getModules();
        // Base registry entries replace any core entries that share the same key class.
        keyToListenerMap.putAll(BaseModuleRegistry.getModules());

        for (Map.Entry<Class<?>, Class<?>> i : keyToListenerMap.entrySet()) {
            if (!ServiceModule.class.isAssignableFrom(i.getKey())) {
                continue;
            }

            // This check is on the mapped class, while the instance itself comes from getService
            // for the key class.
            if (!ResultListener.class.isAssignableFrom(i.getValue())) {
                continue;
            }

            Module listener = getService((Class) i.getKey());
            // Keys with no registered service are skipped rather than failing creation.
            if (listener == null) {
                continue;
            }

            listeners.add((ResultListener) listener);
        }

        ResultListener forwarder = new WeakForwarder(this);
        new TopicCheckRunner(getContext(), this, forwarder).runChecks();
        // Creation reports success even when no listener was collected.
        return true;
    }

    //  Forwards results to the module's listeners while holding the module only weakly
    private static class WeakForwarder implements ResultListener {

        private final WeakReference<EventListenerModule> moduleRef;

        WeakForwarder(EventListenerModule module) {
            moduleRef = new WeakReference<>(module);
        }

        @Override
        public void onResult(RuleResponse resultModel) {
            EventListenerModule module = moduleRef.get();
            // Once the module has been collected, results are dropped silently.
            if (module == null) {
                return;
            }

            for (ResultListener listener : module.listeners) {
                listener.onResult(resultModel);
            }
        }
    }
}
