/*
 * Singleton that forwards SDK start events to at most one listener. Setting a new listener
 * replaces the old one, and while none is set every notify call does nothing.
 */
package autopilot.client.api.monitor;

/**
 * Hands the SDK's start (CALL_INITIALIZE) over to the listener the app set: its start, its end
 * with the result, and an error that stopped it.
 */
public final class InitMonitor {
    private static final InitMonitor INSTANCE = new InitMonitor();

    /**
     * volatile, so a listener set on one thread is seen by notify calls on another.
     */
    private volatile Listener listener;

    public static InitMonitor getInstance() {
        return INSTANCE;
    }

    private InitMonitor() {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void notifyInitStart() {
        // Read once into a local, so a setListener(null) from another thread between the null
        // check and the call cannot cause a call on null.
        Listener current = listener;
        if (current != null) {
            current.onInitStart();
        }
    }

    public void notifyInitFinished(boolean isSuccess) {
        Listener current = listener;
        if (current != null) {
            current.onInitFinished(isSuccess);
        }
    }

    public void notifyError(Throwable throwable) {
        Listener current = listener;
        if (current != null) {
            current.onError(throwable);
        }
    }

    public interface Listener {
        void onInitStart();

        void onInitFinished(boolean isSuccess);

        void onError(Throwable throwable);
    }
}
