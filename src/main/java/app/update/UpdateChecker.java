/*
 * Offers a static check entry point whose body is empty, so calling it has no effect.
 */
package app.update;

/**
 * A check for a newer release, run by HSApplication.onCreate. There is no release server for this
 * app, so there is nothing to check.
 */
public class UpdateChecker {

    public static void check() {
    }
}
