/*
 * init() is package-private and empty, so only code in this package can call it, and the call
 * changes nothing.
 */
package com.tormerio.app.framework;

/**
 * Framework setup run by HSApplication.onCreate in every process. This app registers no framework
 * modules beyond those HSApplication starts itself, so there is nothing to set up.
 */
public class FrameworkInitializer {

    static void init() {
    }
}
