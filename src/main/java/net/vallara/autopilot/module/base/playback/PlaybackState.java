/*
 * Abstract module exposing the load state of one playable item and its metadata, with callbacks
 * for errors and completion. State is read through getState, isReady and isLoaded, while
 * StringCallback and BooleanCallback carry results back to callers.
 */
package net.vallara.autopilot.module.base.playback;

import app.autopilot.base.Module;

public abstract class PlaybackState extends Module {

    public abstract int getState();

    public abstract boolean isReady();

    public abstract boolean isLoaded();

    /**
     * Errors arrive as a String message through StringCallback.onError.
     */
    public abstract void setErrorCallback(StringCallback callback);

    public abstract void setCompleteCallback(BooleanCallback callback);

    /**
     * Shares the BooleanCallback type with setCompleteCallback, so one object can serve as both
     * listener and completion callback.
     */
    public abstract void setListener(BooleanCallback listener);

    public abstract int getRetryCount();

    public abstract String getUrl();

    public abstract String getSource();

    public abstract Integer getPriority();

    public abstract Integer getLevel();

    public abstract String getTitle();

    public abstract String getDescription();

    public abstract String getCategory();

    public abstract String getLabel();

    public abstract Double getScore();

    public abstract String getToken();

    public abstract String getAdUnitId();

    public abstract Long getExpireTime();

    public abstract String getPlacement();

    public abstract String getFormat();

    public abstract Integer getWidth();

    public abstract Integer getHeight();

    public interface StringCallback {
        void onError(String message);
    }

    public interface BooleanCallback {
        void onResult(boolean result);
    }

    public abstract String getMimeType();

    public abstract Integer getDuration();

    public abstract Integer getBitrate();
}
