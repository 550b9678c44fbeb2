/*
 * Named unit of work: the name is fixed at construction, and execute does the work.
 */
package net.vallara.autopilot.module.base.config;

public abstract class ActionTask {

    private final String name;

    public abstract void execute();

    public ActionTask(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
