package net.vallara.autopilot.module.base.player;

import app.autopilot.base.Module;

/**
 * Module controlling playback. Positions are long values, while getDuration returns a double.
 */
public abstract class PlayerController extends Module {

    public abstract void play();

    public abstract void pause();

    public abstract void setPosition(long position);

    public abstract void seekTo(long position);

    public abstract boolean isPlaying();

    public abstract String getSource();

    public abstract void setSeekListener(TimeListener listener);

    public abstract void setEndListener(EndListener listener);

    /**
     * The stop listener uses the ReadyListener type, so stop is signalled through onReady.
     */
    public abstract void setStopListener(ReadyListener listener);

    public abstract void setReadyListener(ReadyListener listener);

    public abstract void setProgressListener(ProgressListener listener);

    public abstract void setBufferListener(ProgressListener listener);

    public abstract void setTimeListener(TimeListener listener);

    public abstract double getDuration();

}
