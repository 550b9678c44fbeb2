/*
 * Offers a static init entry point with an empty body, so calling it at any time has no effect.
 */
package app.update;

/**
 * Update prompts, prepared by HSApplication.attachBaseContext. This app ships no update prompt, so
 * there is nothing to prepare; the launch, install and update records are kept by UpdateManager.
 */
public class UpdateHelper {

    public static void init() {
    }
}
