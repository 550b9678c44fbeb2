package net.vallara.autopilot.session;

/**
 * The app session as SessionTracker drives it.
 */
public abstract class Session {

    /**
     * The app went to the background.
     */
    public abstract void pause();

    /**
     * How long the app may stay in the background before the session ends, in milliseconds.
     */
    public abstract void setTimeout(long timeout);

    /**
     * The app came to the foreground; starts a session when none is running.
     */
    public abstract void resume();

    /**
     * Ends the session now.
     */
    public abstract void stop();
}
