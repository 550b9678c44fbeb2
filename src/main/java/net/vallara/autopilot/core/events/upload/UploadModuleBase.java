/*
 * Declares the start and stop hooks that UploadModule implements for uploads.
 */
package net.vallara.autopilot.core.events.upload;

import app.autopilot.base.ServiceModule;

public abstract class UploadModuleBase extends ServiceModule {

    public abstract void onStart();

    public abstract void onStop();
}
