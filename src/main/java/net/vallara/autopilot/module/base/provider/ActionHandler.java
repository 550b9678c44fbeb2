/*
 * Abstract handler bound to a ModuleProvider context; run pulls a ConfigResponse from the
 * ValueProvider it is given and reports through a ResultListener.
 */
package net.vallara.autopilot.module.base.provider;

import app.autopilot.base.ModuleProvider;
import f.a.a.m.n.config.ConfigResponse;
import net.vallara.autopilot.module.base.component.config.callback.ResultListener;

public abstract class ActionHandler {

    public interface ValueProvider {
        ConfigResponse get();
    }

    protected final ModuleProvider context;

    public ActionHandler(ModuleProvider context) {
        this.context = context;
    }

    public abstract void run(ValueProvider provider, ResultListener task);

}
