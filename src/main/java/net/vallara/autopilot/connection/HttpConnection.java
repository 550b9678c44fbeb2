/*
 * Declares the HTTP operations the connection package uses. They mirror HttpURLConnection's
 * methods for streams, timeouts, headers, caching, redirects and response status, and add two
 * methods that create the underlying connection for a URL and method, one of them through an HTTP
 * proxy.
 */
package net.vallara.autopilot.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

interface HttpConnection {
    public InputStream getErrorStream();

    public OutputStream getOutputStream() throws IOException;

    public InputStream getInputStream() throws IOException;

    public void setConnectTimeout(int timeoutMillis);

    public void disconnect();

    public int getResponseCode() throws IOException;

    public int getHeaderFieldInt(String field, int defaultValue);

    public void setReadTimeout(int timeoutMillis);

    public void setUseCaches(boolean newValue);

    public void setDoOutput(boolean newValue);

    public void setRequestProperty(String field, String newValue);

    public String getHeaderField(String name);

    public String getResponseMessage() throws IOException;

    public void setInstanceFollowRedirects(boolean followRedirects);

    public String getRequestProperty(String field);

    public Map<String, List<String>> getHeaderFields();

    /**
     * In the shown implementation one of the two open methods must run before any other method,
     * because every other method delegates to the connection they create.
     */
    public void open(String url, HttpRequest.HttpMethod method);

    public void openWithProxy(String url, HttpRequest.HttpMethod method, String httpProxyHost, int httpProxyPort);
}
