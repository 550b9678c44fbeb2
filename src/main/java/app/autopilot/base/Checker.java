/*
 * Readiness check whose isReady ignores its context and returns check(), which is true unless a
 * subclass overrides it.
 */
package app.autopilot.base;

import android.content.Context;

/**
 * Checker that answers certain questions.
 */
public abstract class Checker {
    public final boolean isReady(Context context) {
        return check();
    }

    public boolean check() {
        return true;
    }
}
