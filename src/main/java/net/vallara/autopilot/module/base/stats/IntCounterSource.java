/*
 * Abstract module reporting success, failure and total counts as ints.
 */
package net.vallara.autopilot.module.base.stats;

import app.autopilot.base.Module;

public abstract class IntCounterSource extends Module {

    public abstract int getSuccessCount();

    public abstract int getFailureCount();

    public abstract int getTotalCount();

}
