/*
 * Subclasses override prepareRequest to add headers, a body and query parameters, or to return an
 * error that blocks the request. send() stores that result, so subclass setup takes effect only
 * when send runs before execute. execute then stops with that error or opens an
 * HttpUrlConnectionWrapper, writes the UTF-8 body, and reads the status and the whole response
 * into fields. The listener gets onResponse for any completed exchange and onError otherwise, all
 * on the calling thread.
 */
package net.vallara.autopilot.connection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.config.util.ServiceError;

/**
 * One HTTP request over an HttpConnection: send() prepares the headers and body, execute() sends
 * them and reads the response, then tells the response listener.
 */
public abstract class ApiRequestBase {

    public interface ResponseListener {
        void onError(ApiRequestBase connection, ServiceError error);

        void onResponse(ApiRequestBase connection);
    }

    public interface ByteProgressListener {
        void onProgress(ApiRequestBase connection, byte[] data, long processed, long total);
    }

    private final String url;
    protected final HttpRequest.HttpMethod requestMethod;
    protected ServiceError error;
    /**
     * LinkedHashMap keeps headers in the order they were added; a repeated name replaces its
     * earlier value.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();
    private Map<String, String> params;
    private String body;
    private ResponseListener responseListener;
    private ByteProgressListener progressListener;
    private int statusCode;
    private String responseBody;
    private String errorMessage;

    protected ApiRequestBase(String url, HttpRequest.HttpMethod requestMethod) {
        this.url = url;
        this.requestMethod = requestMethod;
    }

    public String getUrl() {
        return url;
    }

    public void setResponseListener(ResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    public void setProgressListener(ByteProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    protected void addHeader(String name, String value) {
        headers.put(name, value);
    }

    protected void setBody(String body) {
        this.body = body;
    }

    /**
     * Replaces any earlier body, e.g. pairs (a, "x y") and (b, "1") give a=x+y&b=1, with each
     * value URL-encoded.
     */
    protected void setFormParams(List<NameValuePair> formParams) {
        StringBuilder form = new StringBuilder();
        for (NameValuePair pair : formParams) {
            if (form.length() > 0) {
                form.append("&");
            }
            form.append(pair.getName()).append("=").append(encode(pair.getValue()));
        }
        body = form.toString();
    }

    /**
     * Query parameters, added to the URL.
     */
    protected void setParams(Map<String, String> params) {
        this.params = params;
    }

    protected void setError(ServiceError error) {
        this.error = error;
    }

    /**
     * Builds the request; an error stops it before anything is sent.
     */
    protected ServiceError prepareRequest() {
        // The default passes through any error set earlier with setError.
        return error;
    }

    public void send() {
        // Overwrites error with the result, so a subclass that returns null clears an error set
        // before.
        error = prepareRequest();
    }

    public void execute() {
        if (error != null) {
            notifyError(error);
            return;
        }
        String requestUrl = url;
        if (params != null && !params.isEmpty()) {
            // A URL that already has a query gets & plus the encoded params, and one without a
            // query gets ? instead.
            requestUrl += (url.contains("?") ? "&" : "?") + ServerApiRequest.encodeQuery(params);
        }
        HttpConnection connection = new HttpUrlConnectionWrapper();
        try {
            connection.open(requestUrl, requestMethod);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            statusCode = connection.getResponseCode();
            errorMessage = connection.getResponseMessage();
            // For a 4xx or 5xx status the body comes from the error stream. That stream may be
            // null, which leaves responseBody empty.
            InputStream in = isSuccess() ? connection.getInputStream() : connection.getErrorStream();
            responseBody = in != null ? read(in, connection.getHeaderFieldInt("Content-Length", -1)) : "";
        } catch (IOException | RuntimeException e) {
            notifyError(new ServiceError(-1, e.toString()));
            return;
        } finally {
            // A failure while disconnecting is swallowed, so it cannot replace the outcome already
            // decided.
            try {
                connection.disconnect();
            } catch (RuntimeException ignored) {
            }
        }
        // Reached for any status the server returned, including 500; only failures to complete the
        // exchange take the error path.
        if (responseListener != null) {
            responseListener.onResponse(this);
        }
    }

    private String read(InputStream in, long total) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        try {
            // Loops while read returns a positive count, reporting the bytes so far against the
            // Content-Length total, or -1 when that header is absent.
            for (int n; (n = in.read(chunk)) > 0; ) {
                buffer.write(chunk, 0, n);
                if (progressListener != null) {
                    progressListener.onProgress(this, chunk, buffer.size(), total);
                }
            }
        } finally {
            in.close();
        }
        // The whole body is buffered before it is decoded as UTF-8, so a large response is held
        // fully in memory.
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }

    private void notifyError(ServiceError error) {
        if (responseListener != null) {
            responseListener.onError(this, error);
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java platforms are required to support UTF-8, so this fallback to the raw value is
            // not expected to run.
            return value;
        }
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        return statusCode >= 200 && statusCode < 300;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
