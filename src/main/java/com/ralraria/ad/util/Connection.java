/*
 * A per-caller handle on a CoreConnection that several handles may share. It registers with the
 * core on construction, receives the core's result through the imCoreDid callbacks, forwards it to
 * its Listener and then detaches. Status goes from Init to Running on start and ends as Finished,
 * Failed or Canceled. An optional timer fails the handle with HTTP 408 if it fires first, and a
 * ConnectionPool, when set, drops the handle on finish.
 */
package com.ralraria.ad.util;

import com.tormerio.commons.utils.HSError;

import java.net.HttpURLConnection;

abstract public class Connection {
    private Listener connectionListener;
    private SimpleTimer timeout;
    protected Status status = Status.Init;

    private Object tag;     // Used for connection pool manage.
    ConnectionPool connectionPool;

    private ConnectionIsEqualListener equalListener;

    protected CoreConnection coreConn;

    protected Connection(CoreConnection coreConn) {
        this.coreConn = coreConn;
        this.coreConn.addIMConnection(this);
    }

    /**
     * Clears the listener first, so a later callback such as a timeout after success reaches no
     * one; leaving the core cancels it once no handle remains.
     */
    private void finish() {
        this.connectionListener = null;
        this.coreConn.removeIMConnection(this);
        if (connectionPool != null) {
            connectionPool.removeConnection(this);
        }

        if (timeout != null) {
            timeout.cancel();
        }
    }

    public void cancel() {
        this.status = Status.Canceled;
        finish();
    }

    protected CoreConnection getCoreConn() {
        return coreConn;
    }

    public Status getStatus() {
        return this.status;
    }

    public Object getTag() {
        return tag;
    }

    public boolean isConnectionFinished() {
        return coreConn.connectionFinished;
    }

    protected void imCoreDidFailed(HSError err) {
        this.status = Status.Failed;
        if (this.connectionListener != null) {
            connectionListener.onFail(err);
        }
        finish();
    }

    protected void imCoreDidProgress(float progress) {

    }

    protected void imCoreDidSuccess() {
        this.status = Status.Finished;
        if (this.connectionListener != null) {
            connectionListener.onSuccess();
        }
        finish();
    }

    public boolean isEqualToConnection(Connection conn) {
        return false;
    }

    /**
     * Moves this handle to another core and adopts that core's status, so a handle attached to a
     * core that is already running or finished reports that state.
     */
    void resetCoreConn(CoreConnection newCoreConn) {
        this.coreConn.removeIMConnection(this);
        this.coreConn = newCoreConn;
        this.status = this.coreConn.getStatus();
        this.coreConn.addIMConnection(this);
    }

    public void setConnectionListener(Listener connectionListener) {
        this.connectionListener = connectionListener;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Replaces any earlier timer; when the new one fires, the handle fails with code 408 through
     * the same path as a core failure, unless finish has already cancelled it.
     */
    public void setTimeoutInterval(int interval) {
        if (timeout != null) {
            timeout.cancel();
        }
        timeout = new SimpleTimer();
        timeout.runAsync(new Runnable() {
            @Override
            public void run() {
                imCoreDidFailed(new HSError(HttpURLConnection.HTTP_CLIENT_TIMEOUT, "connectionTimeError"));
            }
        }, interval);
    }

    /**
     * The core starts only once, from Init, so starting a second handle on a shared core just
     * marks that handle Running.
     */
    public final void start() {
        status = Status.Running;
        coreConn.start();
    }

    public enum Status {Init, Running, Finished, Failed, Canceled}

    public interface ConnectionIsEqualListener {
        boolean isEqual(Connection conn);
    }

    public interface Listener {
        public void onFail(HSError err);

        public void onSuccess();
    }
}
