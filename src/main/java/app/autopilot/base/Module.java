/*
 * Lifecycle base whose initOnce runs onCreate at most once and remembers the outcome.
 */
package app.autopilot.base;

import android.content.Context;

import app.util.Logger;

public abstract class Module {
    private Context context;
    /**
     * 0 not started, 1 running onCreate, 2 failed, 3 ready.
     */
    private int state = 0;

    protected Context getContext() {
        return context;
    }

    public int getState() {
        return state;
    }

    public final boolean initOnce(Context context) {
        // A failed module stays failed and a ready one stays ready; re-entry while state is 1
        // means onCreate led back here, so it is logged and refused.
        if (state == 3) {
            return true;
        } else if (state == 2) {
            return false;
        } else if (state == 1) {
            Logger.wtf("There is a circular dependency happened when init %s", getClass().getSimpleName());
            return false;
        } else {
            state = 1;//Under construction
        }

        // The context is stored only on the first call, before onCreate so it can use
        // getContext().
        this.context = context;

        boolean result = onCreate();
        state = result ? 3 : 2;
        return result;
    }

    public boolean onCreate() {
        return true;
    }

    public void onRelease() {

    }
}
