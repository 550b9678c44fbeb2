/*
 * Runs one signed server API call as an ApiConnectionBase step and turns the JSON reply into
 * either success or a ServiceError. The constructor wraps a ServerApiRequest, gives it a signing
 * key and sig_kv value chosen by debug mode, and wires its progress and response listeners to
 * reportProgress, notifySucceeded and onFailure. onStart sends the request. startConnection
 * executes it, or fails at once with 404 when the URL is empty. A reply succeeds when the HTTP
 * call succeeded and the envelope's meta.code is 200, and its data object is then kept for
 * getServerData.
 */
package net.vallara.autopilot.connection;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import app.autopilot.task.ApiConnectionBase;
import app.config.util.AppStateUtils;
import app.config.util.JsonUtils;
import app.config.util.ServiceError;
import app.util.Logger;

class ServerApiConnection extends ApiConnectionBase {
    private final Context appContext;
    private final ServerApiRequest request;
    private final String requestUrl;
    /**
     * Null until a reply with meta.code 200 stores its data object.
     */
    private JsonObject serverData;

    ServerApiConnection(Context context, String requestUrl, HttpRequest.HttpMethod requestMethod, JsonObject payload) {
        this(context, new ServerApiRequest(requestUrl, requestMethod, payload));
    }

    @Override
    protected void onStart() {
        super.onStart();
        request.send();
    }

    @Override
    protected void startConnection() {
        Logger.debug("AP- ServerAPICoreConn", requestUrl);

        if (TextUtils.isEmpty(requestUrl)) {
            onFailure(new ServiceError(HttpURLConnection.HTTP_NOT_FOUND, "url empty"));
        } else {
            request.execute();
        }
    }

    public JsonObject getServerData() {
        return serverData;
    }

    protected ServerApiConnection(Context context, ServerApiRequest request) {
        appContext = context;
        this.request = request;
        requestUrl = request.getUrl();

        // Debug mode signs with one key and sig_kv "1", and any other mode uses another key with
        // "2". The values are only stored here and are read when the request builds its params.
        if (AppStateUtils.isDebugMode(appContext)) {
            request.setSignature("x5UJ~fb}3_Dma>l B]YB/?'1As[\"E<I!", "1");
        } else {
            request.setSignature("%LSz=X+W=?NLS!2z{$]jlyXNdNqX(Ki5", "2");
        }

        request.setProgressListener(new ApiRequestBase.ByteProgressListener() {
            @Override
            public void onProgress(ApiRequestBase connection, byte[] data, long processed, long total) {
                // Maps byte counts to the range 0 to 1: 50 of 200 gives 0.25, 250 of 200 is capped
                // at 1, and a total of zero or less gives 0, so the division never runs on it.
                float progress = total <= 0 ? 0 : (processed >= total ? 1 : processed / (float) total);
                reportProgress(progress);
            }
        });
        request.setResponseListener(new ApiRequestBase.ResponseListener() {
            @Override
            public void onError(ApiRequestBase connection, ServiceError error) {
                onFailure(error);
            }

            @Override
            public void onResponse(ApiRequestBase connection) {
                // Set before parsing, so the connection counts as finished on every path below,
                // including the failures.
                finished = true;
                int httpStatus = connection.getStatusCode();

                try {
                    if (connection.isSuccess()) {
                        JsonParser parser = new JsonParser();
                        JsonObject envelope = parser.parse(connection.getResponseBody()).getAsJsonObject();

                        // meta
                        JsonObject metaObj = envelope.getAsJsonObject("meta");
                        // getAsJsonObject throws if meta is not an object, and a body that is not
                        // a JSON object fails at parse; both cases reach the catch below and fail
                        // with the exception message.
                        if (metaObj != null && metaObj.has("code")) {
                            int code = metaObj.get("code").getAsInt();
                            if (code == 200) {
                                serverData = JsonUtils.getJsonObject(envelope, "data");
                                notifySucceeded();
                            } else {
                                // For meta {"code":401,"error_message":"expired"}, the map holds
                                // meta_code 401 and error_message "expired", and the error text is
                                // the whole meta JSON; a null or empty message is left out of the
                                // map.
                                Map<String, Object> map = new HashMap<>();
                                map.put("meta_code", code);

                                String errorMessage = JsonUtils.getString(metaObj, "error_message");
                                if (!TextUtils.isEmpty(errorMessage)) {
                                    map.put("error_message", errorMessage);
                                }

                                // The error keeps the HTTP status even though the HTTP call
                                // succeeded, so the server's own code is only in meta_code.
                                ServiceError failure = new ServiceError(httpStatus, metaObj.toString(), map);
                                onFailure(failure);
                            }
                        }
                    } else {
                        // HTTP-level failure: the status and the request's error message are
                        // passed on and the body is not read.
                        onFailure(new ServiceError(httpStatus, connection.getErrorMessage()));
                    }
                } catch (Exception e) {
                    onFailure(new ServiceError(httpStatus, e.getMessage()));
                }
            }
        });
    }
}
