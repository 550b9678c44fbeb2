/*
 * Supplies a builder that collects string-to-int entries through chained add calls and ends with
 * apply.
 */
package app.autopilot;

public interface ResourceProvider {
    ResourceBuilder getBuilder();

    interface ResourceBuilder {
        ResourceBuilder add(String key, int value);
        void apply();
    }
}
