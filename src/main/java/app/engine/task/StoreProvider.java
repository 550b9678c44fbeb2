/*
 * Declares a module whose single method hands out a ConfigResponse.
 */
package app.engine.task;

import app.autopilot.base.SimpleModule;
import f.a.a.m.n.config.ConfigResponse;

public abstract class StoreProvider extends SimpleModule {
    public abstract ConfigResponse getStore();
}
