/*
 * Schedules Connection objects under a concurrency limit. The pool's monitor guards the running
 * and waiting lists, but start() is called after the lock is released, so a connection's startup
 * does not hold up other pool calls. removeConnection is package-private and is the only path that
 * frees a running slot and moves waiters up in arrival order. Removal by tag works through each
 * connection's cancel.
 */
package com.ralraria.ad.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs at most limit connections at once; the others wait in the order they were added. A
 * connection equal to a running one (isEqualToConnection) shares that one's core instead of
 * making its own request. A connection leaves the pool when it finishes, fails or is cancelled.
 */
public class ConnectionPool {
    /**
     * Compared with the size of running, which also counts connections sharing another's core. For
     * example, with limit 2, A running and B sharing A, a new C has to wait.
     */
    private final int limit;
    private final List<Connection> running = new ArrayList<>();
    private final List<Connection> waiting = new ArrayList<>();

    public ConnectionPool(int limit) {
        this.limit = limit;
    }

    public void addConnection(Connection connection) {
        Connection toStart = null;
        synchronized (this) {
            // Every connection, whether shared, started or waiting, gets its pool set before it is
            // put in a list.
            connection.connectionPool = this;
            for (Connection other : running) {
                // Sharing skips both the limit check and start(): the connection reuses the
                // running one's core, so running can grow past limit.
                if (other.isEqualToConnection(connection)) {
                    connection.resetCoreConn(other.getCoreConn());
                    running.add(connection);
                    return;
                }
            }
            if (running.size() < limit) {
                running.add(connection);
                toStart = connection;
            } else {
                waiting.add(connection);
            }
        }
        toStart.start();
    }

    /**
     * Returns a new list, running entries first and then waiting ones, so the caller can walk it
     * while the pool changes.
     */
    public synchronized List<Connection> getConnections(Object tag) {
        List<Connection> result = new ArrayList<>();
        for (Connection connection : running) {
            if (equalTags(tag, connection.getTag())) {
                result.add(connection);
            }
        }
        for (Connection connection : waiting) {
            if (equalTags(tag, connection.getTag())) {
                result.add(connection);
            }
        }
        return result;
    }

    public void removeConnections(Object tag) {
        // Loops over the copy made by getConnections, so pool changes made during cancel do not
        // disturb this loop.
        for (Connection connection : getConnections(tag)) {
            connection.cancel();
        }
    }

    void removeConnection(Connection connection) {
        List<Connection> toStart = new ArrayList<>();
        synchronized (this) {
            // Removing from both lists also covers a connection cancelled while still waiting; an
            // entry that is absent is ignored.
            running.remove(connection);
            waiting.remove(connection);
            // Refills free slots in arrival order until limit is reached. If shared connections
            // keep running at or above limit, no one is moved up.
            while (running.size() < limit && !waiting.isEmpty()) {
                Connection next = waiting.remove(0);
                running.add(next);
                toStart.add(next);
            }
        }
        for (Connection next : toStart) {
            next.start();
        }
    }

    private static boolean equalTags(Object a, Object b) {
        // A null tag matches only null; otherwise the requested tag's equals decides.
        return a == null ? b == null : a.equals(b);
    }
}
