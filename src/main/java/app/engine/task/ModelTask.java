/*
 * Declares a module with two loads that answer through callbacks: loadWithResult takes a provider
 * type, the current key-value cases and options, and reports a Priority status with an Experiment,
 * while loadWithCompletion takes a result type and topic configs and reports only a Priority.
 */
package app.engine.task;

import app.autopilot.base.SimpleModule;
import app.autopilot.base.data.Priority;
import app.autopilot.base.data.ProviderType;
import app.autopilot.base.data.ResultType;
import app.autopilot.base.data.TopicConfig;
import f.a.a.m.n.config.Experiment;
import f.a.a.m.n.config.KeyValuePair;
import app.engine.model.OptionsReader;

import java.util.List;

public abstract class ModelTask extends SimpleModule {
    public abstract void loadWithResult(ProviderType providerType, List<KeyValuePair> currentCases, OptionsReader params, ResultCallback<Experiment> callback);
    public abstract void loadWithCompletion(ResultType reason, List<TopicConfig> events, OptionsReader params, CompletionCallback callback);

    public interface ResultCallback<Data> {
        void onResult(Priority status, Data data);
    }

    public interface CompletionCallback {
        void onDone(Priority status);
    }
}
