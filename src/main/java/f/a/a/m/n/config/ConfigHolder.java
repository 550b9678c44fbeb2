/*
 * Holds one AppConfig, fixed at construction and returned unchanged by getConfig.
 */
package f.a.a.m.n.config;

public final class ConfigHolder {
    private final AppConfig config;

    public ConfigHolder(AppConfig config) {
        this.config = config;
    }

    public AppConfig getConfig() {
        return config;
    }
}
