/*
 * Holds an ordered list of ActionHandler checks and runs them all against one lazily loaded
 * config. The constructor adds TopicConfigParser first, then AssetResourceChecker, then one
 * handler from each factory that ModuleRegistry returns. runChecks walks the list in that order
 * and gives every handler the same ValueProvider and ResultListener, so the parser's results reach
 * the listener before any later handler runs.
 */
package net.vallara.autopilot.core.topic.init;

import android.content.Context;

import app.autopilot.base.ModuleProvider;

import app.engine.task.StoreProvider;

import f.a.a.m.n.config.ConfigResponse;

import java.util.ArrayList;
import java.util.List;

import net.vallara.autopilot.core.topic.init.config.TopicConfigParser;
import net.vallara.autopilot.module.base.ModuleRegistry;
import net.vallara.autopilot.module.base.framework.result.rule.ResultListener;
import net.vallara.autopilot.module.base.provider.ActionHandler;

public final class TopicCheckRunner {

    private final ModuleProvider cachedConfig;
    /**
     * Run order is insertion order, fixed by the constructor.
     */
    private final List<ActionHandler> checkers;
    private final ResultListener resultSink;

    public TopicCheckRunner(final Context context, ModuleProvider cachedConfig, ResultListener resultListener) {
        this.cachedConfig = cachedConfig;
        this.checkers = new ArrayList<>();
        this.resultSink = resultListener;

        checkers.add(new TopicConfigParser(cachedConfig));
        checkers.add(new AssetResourceChecker(context, cachedConfig));
        for (ModuleRegistry.HandlerFactory factory : ModuleRegistry.getHandlerFactories()) {
            checkers.add(factory.create(cachedConfig));
        }
    }

    public void runChecks() {
        final StoreProvider storeProvider = cachedConfig.getService(StoreProvider.class);
        // Without a store service no checker runs at all.
        if (storeProvider == null) {
            return;
        }

        // A new provider is made on each runChecks call. The store is read at the first get and
        // that response is shared by all checkers in the same call. If getStore returns null, the
        // next get asks the store again.
        ActionHandler.ValueProvider valueProvider = new ActionHandler.ValueProvider() {
            private ConfigResponse response;

            @Override
            public ConfigResponse get() {
                if (response == null) {
                    response = storeProvider.getStore();
                }
                return response;
            }
        };

        for (ActionHandler checker : checkers) {
            checker.run(valueProvider, resultSink);
        }
    }
}
