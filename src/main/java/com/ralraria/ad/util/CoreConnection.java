/*
 * A single underlying operation that one or more Connection handles share. Subclasses do the work
 * in onStart and report through onSuccess, onFailed and onProgress. The outcome is dispatched on a
 * SimpleTimer to every handle registered at that moment.
 */
package com.ralraria.ad.util;

import com.tormerio.commons.utils.HSError;

import java.util.ArrayList;
import java.util.List;

abstract public class CoreConnection {
    protected SimpleTimer callBackTimer;
    /**
     * Set only on success; handles read it through isConnectionFinished.
     */
    protected boolean connectionFinished = false;
    private final List<Connection> imConns = new ArrayList<>();
    protected Connection.Status status = Connection.Status.Init;

    void addIMConnection(Connection conn) {
        if (!imConns.contains(conn)) {
            imConns.add(conn);
        }
    }

    protected void cancel() {
        this.status = Connection.Status.Canceled;
        if (this.callBackTimer != null) {
            this.callBackTimer.cancel();
            this.callBackTimer = null;
        }
    }

    protected Connection.Status getStatus() {
        return this.status;
    }

    protected void onFailed(final HSError err) {
        this.status = Connection.Status.Failed;
        // The null check makes the first reported outcome the only one dispatched; a later
        // onSuccess or onFailed changes status but sends nothing.
        if (callBackTimer == null) {
            callBackTimer = new SimpleTimer();
            callBackTimer.runAsync(new Runnable() {
                @Override
                public void run() {
                    // A copy is iterated because each imCoreDidFailed calls finish, which removes
                    // that handle from imConns during the loop.
                    for (Connection conn : new ArrayList<>(imConns)) {
                        conn.imCoreDidFailed(err);
                    }
                }
            });
        }
    }

    protected void onProgress(float progress) {
        for (Connection connection : new ArrayList<>(imConns)) {
            connection.imCoreDidProgress(progress);
        }
    }

    abstract protected void onStart();

    protected void onSuccess() {
        connectionFinished = true;
        this.status = Connection.Status.Finished;
        if (callBackTimer == null) {
            callBackTimer = new SimpleTimer();
            callBackTimer.runAsync(new Runnable() {
                @Override
                public void run() {
                    for (Connection conn : new ArrayList<>(imConns)) {
                        conn.imCoreDidSuccess();
                    }
                }
            });
        }
    }

    void removeIMConnection(Connection conn) {
        imConns.remove(conn);
        // When the last handle leaves, the core cancels itself and drops any pending callback
        // timer.
        if (imConns.isEmpty()) {
            cancel();
        }
    }

    protected final void start() {
        // Repeated starts, and starts after cancel, are ignored because status is no longer Init.
        if (this.status == Connection.Status.Init) {
            this.status = Connection.Status.Running;
            onStart();
        }
    }
}
