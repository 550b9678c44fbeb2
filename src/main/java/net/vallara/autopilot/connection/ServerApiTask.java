/*
 * Runs a ServerApiConnection as an AsyncApiTask. It forwards the outcome to an optional
 * ResultCallback and progress to an optional ProgressListener. On success the callback receives
 * the connection's data object, and on completion it receives the error.
 */
package net.vallara.autopilot.connection;

import android.content.Context;

import com.google.gson.JsonObject;

import app.autopilot.task.AsyncApiTask;
import app.config.util.ServiceError;

public class ServerApiTask extends AsyncApiTask {

    private ResultCallback resultCallback;
    private ProgressListener progressListener;


    public interface ResultCallback {
        void onSuccess(JsonObject jsonObject);
        void onError(ServiceError error);
    }

    public interface ProgressListener {
        void onProgress(float progress);
    }

    public ServerApiTask(Context context, String url, HttpRequest.HttpMethod requestMethod, JsonObject payload) {
        super(new ServerApiConnection(context, url, requestMethod, payload));
    }

    @Override
    protected void onComplete(ServiceError error) {
        super.onComplete(error);
        // The callback is cleared after it fires, both here and in onSucceeded, so it is called at
        // most once across the two, by whichever runs first while it is set.
        if (resultCallback != null) {
            resultCallback.onError(error);
            resultCallback = null;
        }
    }

    @Override
    protected void onProgress(float progress) {
        super.onProgress(progress);
        if (progressListener != null) {
            progressListener.onProgress(progress);
        }
    }

    @Override
    protected void onSucceeded() {
        super.onSucceeded();
        // Exceptions from the cast or from onSuccess are printed and swallowed; if onSuccess
        // throws, the callback stays set because the clearing line is skipped.
        try {
            if (resultCallback != null) {
                ServerApiConnection apiConnection = (ServerApiConnection) connection;
                resultCallback.onSuccess(apiConnection.getServerData());
                resultCallback = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void setResultCallback(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }
}
