/*
 * Implements HttpConnection by passing each call to one HttpURLConnection held in a field.
 * openWithProxy creates that connection, routes it through an HTTP proxy when one is given and
 * wraps it with Firebase Performance instrumentation, then sets the method and 60-second timeouts;
 * open is the same call with no proxy. The field is null until one of them runs, so every other
 * method must be called after open.
 */
package net.vallara.autopilot.connection;

import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.List;
import java.util.Map;

class HttpUrlConnectionWrapper implements HttpConnection {
    /**
     * Replaced on each open call; the earlier connection is not disconnected here.
     */
    private HttpURLConnection connection;

    @Override
    public InputStream getErrorStream() {
        return connection.getErrorStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return connection.getOutputStream();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return connection.getInputStream();
    }

    @Override
    public void setConnectTimeout(int timeoutMillis) {
        connection.setConnectTimeout(timeoutMillis);
    }

    @Override
    public void disconnect() {
        connection.disconnect();
    }

    @Override
    public int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    @Override
    public int getHeaderFieldInt(String field, int defaultValue) {
        return connection.getHeaderFieldInt(field, defaultValue);
    }

    @Override
    public void setReadTimeout(int timeoutMillis) {
        connection.setReadTimeout(timeoutMillis);
    }

    @Override
    public void setUseCaches(boolean newValue) {
        connection.setUseCaches(newValue);
    }

    @Override
    public void setDoOutput(boolean newValue) {
        connection.setDoOutput(newValue);
    }

    @Override
    public void setRequestProperty(String field, String newValue) {
        connection.setRequestProperty(field, newValue);
    }

    @Override
    public String getHeaderField(String name) {
        return connection.getHeaderField(name);
    }

    @Override
    public String getResponseMessage() throws IOException {
        return connection.getResponseMessage();
    }

    @Override
    public void setInstanceFollowRedirects(boolean followRedirects) {
        connection.setInstanceFollowRedirects(followRedirects);
    }

    @Override
    public String getRequestProperty(String field) {
        return connection.getRequestProperty(field);
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        return connection.getHeaderFields();
    }

    @Override
    public void open(String url, HttpRequest.HttpMethod method) {
        // An empty host and port 0 fail the proxy test in openWithProxy, so this always takes the
        // direct branch.
        openWithProxy(url, method, "", 0);
    }

    @Override
    public void openWithProxy(String url, HttpRequest.HttpMethod method, String httpProxyHost, int httpProxyPort) {
        // Any exception here is rethrown unchecked, so the request fails with its cause.
        try {
            URL parsedUrl = HttpRequest.toUrl(url);
            // Both conditions must hold, so a host given with port 0, or an empty host with port
            // 8080, still connects directly.
            if (!TextUtils.isEmpty(httpProxyHost) && httpProxyPort > 0) {
                // The cast needs the instrumented object to be an HttpURLConnection; a URL whose
                // connection is not one fails the cast, and that failure is rethrown below like
                // any other error.
                connection = (HttpURLConnection) (FirebasePerfUrlConnection.instrument(parsedUrl.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(httpProxyHost, httpProxyPort)))));
            } else {
                connection = (HttpURLConnection) (FirebasePerfUrlConnection.instrument(parsedUrl.openConnection()));
            }
            // setRequestMethod throws a ProtocolException for a method name it does not accept,
            // and that exception also ends up in the RuntimeException.
            connection.setRequestMethod(method.toString());
            // 60000 ms is 60 seconds for both connect and read; callers can still change either
            // value through the setters after open.
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
