package net.vallara.autopilot.session;

/**
 * The app session as SessionTracker drives it.
 */
public abstract class d_2 {

    /**
     * The app went to the background.
     */
    public abstract void a();

    /**
     * How long the app may stay in the background before the session ends, in milliseconds.
     */
    public abstract void b(long timeout);

    /**
     * The app came to the foreground; starts a session when none is running.
     */
    public abstract void c();

    /**
     * Ends the session now.
     */
    public abstract void d();
}
