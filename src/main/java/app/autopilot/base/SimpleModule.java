/*
 * Plain Module with no key, used as the base of ServiceModule.
 */
package app.autopilot.base;

public abstract class SimpleModule extends Module {

}
