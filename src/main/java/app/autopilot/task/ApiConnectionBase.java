/*
 * Runs one network exchange in a fixed order and passes its outcome to a single listener. run
 * stores the listener, then calls the onStart hook and then the abstract startConnection. The
 * subclass reports later through notifySucceeded, onFailure or reportProgress, and each of these
 * does nothing while no listener is set.
 */
package app.autopilot.task;

import app.config.util.ServiceError;

/**
 * One network exchange, run by an AsyncApiTask: onStart prepares it, startConnection performs it,
 * and the subclass reports through notifySucceeded, onFailure and reportProgress.
 */
public abstract class ApiConnectionBase {

    /**
     * Hears how the exchange ended.
     */
    interface Listener {
        void onSucceeded();

        void onFailed(ServiceError error);

        void onProgress(float progress);
    }

    /**
     * True once a response was read, whatever it held.
     */
    protected boolean finished = false;
    private Listener listener;

    /**
     * The listener is stored before onStart, so a report made from onStart or startConnection
     * already reaches it; because run is final, subclasses cannot change this order.
     */
    final void run(Listener listener) {
        this.listener = listener;
        onStart();
        startConnection();
    }

    protected void onStart() {
    }

    protected abstract void startConnection();

    protected void notifySucceeded() {
        if (listener != null) {
            listener.onSucceeded();
        }
    }

    protected void onFailure(ServiceError error) {
        if (listener != null) {
            listener.onFailed(error);
        }
    }

    protected void reportProgress(float progress) {
        if (listener != null) {
            listener.onProgress(progress);
        }
    }
}
