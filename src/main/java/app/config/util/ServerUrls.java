/*
 * Returns three fixed strings: a primary and a backup server base URL, and the name of a version
 * key.
 */
package app.config.util;

public class ServerUrls {

    public static String getPrimaryServerUrl() {
        return "https://config-primary.example";
    }

    public static String getBackupServerUrl() {
        return "https://config-backup.example";
    }

    public static String getVersionKey() {
        return "net.vallara.autopilot.version";
    }
}
