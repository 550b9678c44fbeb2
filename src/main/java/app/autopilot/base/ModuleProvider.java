/*
 * Looks up repository and module instances by their class.
 */
package app.autopilot.base;

public interface ModuleProvider {
    <T extends DataRepository> T getModule(Class<T> moduleClass);
    <T extends Module> T getService(Class<T> serviceClass);
}
