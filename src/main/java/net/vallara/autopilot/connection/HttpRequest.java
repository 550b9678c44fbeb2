/*
 * The private constructor blocks instances, and toUrl only wraps new URL, passing its
 * MalformedURLException on to the caller.
 */
package net.vallara.autopilot.connection;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The request methods the connections use, and the URL parsing they share.
 */
public final class HttpRequest {

    public enum HttpMethod {
        GET,
        POST
    }

    private HttpRequest() {
    }

    public static URL toUrl(String url) throws MalformedURLException {
        return new URL(url);
    }
}
