/*
 * Fetches a URL on a new thread, optionally saves the body to a file, and posts one outcome back
 * through a Handler. startAsync captures the caller's Looper before spawning the worker. The
 * worker runs fetch(), which sets succeeded, and then posts a runnable that checks cancelled and
 * the listener before calling it. The two flags are volatile because the worker thread and the
 * caller's thread both read them, and each writes one of them.
 */
package com.tormerio.commons.connection;

import android.os.Handler;
import android.os.Looper;

import com.tormerio.commons.utils.HSError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One GET request run on its own thread. With a download file the body is written there. The
 * listener hears the outcome on the thread that started the request (the main thread when that
 * thread has no Looper): onConnectionFinished once a response came (isSucceeded tells whether it
 * was a 2xx), onConnectionFailed when none could be had. Nothing is reported after cancel().
 */
public class HSHttpConnection {

    public interface OnConnectionFinishedListener {
        void onConnectionFailed(HSHttpConnection connection, HSError error);

        void onConnectionFinished(HSHttpConnection connection);
    }

    private final String url;
    private File downloadFile;
    private OnConnectionFinishedListener listener;
    /**
     * Once cancel() sets this it is never cleared. A cancelled connection therefore stays silent
     * even when cancel() comes after the fetch has ended.
     */
    private volatile boolean cancelled;
    private volatile boolean succeeded;

    public HSHttpConnection(String url) {
        this.url = url;
    }

    public void setDownloadFile(File downloadFile) {
        this.downloadFile = downloadFile;
    }

    public void setConnectionFinishedListener(OnConnectionFinishedListener listener) {
        this.listener = listener;
    }

    public boolean isSucceeded() {
        return succeeded;
    }

    public void cancel() {
        cancelled = true;
    }

    public void startAsync() {
        Looper looper = Looper.myLooper();
        // A Handler needs a Looper, so a worker thread without one sends its result to the main
        // Looper instead.
        final Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                HSError error = null;
                try {
                    succeeded = fetch();
                } catch (IOException e) {
                    // Only I/O failures become errors, with code 1. A non-2xx status is still a
                    // finished connection, with succeeded false.
                    error = new HSError(1, e.toString());
                }
                final HSError result = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelled || listener == null) {
                            return;
                        }
                        if (result != null) {
                            listener.onConnectionFailed(HSHttpConnection.this, result);
                        } else {
                            listener.onConnectionFinished(HSHttpConnection.this);
                        }
                    }
                });
            }
        }, "HSHttpConnection").start();
    }

    private boolean fetch() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = connection.getResponseCode();
            // Example: a 404 returns false without reading the body or creating the download file.
            // A 204 falls through and copies whatever body there is.
            if (code < 200 || code >= 300) {
                return false;
            }
            if (downloadFile != null) {
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(downloadFile)) {
                    byte[] buffer = new byte[8 * 1024];
                    int len;
                    // Checking cancelled before each read stops the copy within one 8 KB chunk,
                    // and whatever was already written stays in the file.
                    while (!cancelled && (len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
            }
            // A cancel during the copy makes the result false, even if every byte arrived.
            return !cancelled;
        } finally {
            // Runs on every path, including the early non-2xx return and thrown exceptions.
            connection.disconnect();
        }
    }
}
