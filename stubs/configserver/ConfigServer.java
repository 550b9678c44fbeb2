// Stand-in for the Autopilot config server, which can't be had here: a plain HTTP server on
// 127.0.0.1 that answers POST /autopilot/v5/get with the topics it was given (a JSON file) and
// records what POST /autopilot/v5/submit sends (its events and client fields). It reads the form
// body the SDK's ServerApiRequest writes (content, sig_kv, signature, cten) and does not check the
// signature.
package configserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class ConfigServer {

    /** The topics file that ships with the stand-in: the topics and values the app reads. */
    public static final String DEFAULT_TOPICS = "stubs/configserver/topics.json";

    private final JsonObject topics;
    private final List<JsonObject> fetchRequests = new ArrayList<>();
    private final List<JsonObject> submitRequests = new ArrayList<>();
    private final List<JsonObject> submittedEvents = new ArrayList<>();
    private HttpServer server;

    /** topicsJson holds an object {"topics": {...}}, optionally with "uids" and "sample". */
    public ConfigServer(String topicsJson) {
        this.topics = JsonParser.parseString(topicsJson).getAsJsonObject();
    }

    public static ConfigServer fromFile(String path) throws IOException {
        return new ConfigServer(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    }

    /** Listens on 127.0.0.1; port 0 takes a free one. */
    public synchronized ConfigServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/autopilot/v5/get", exchange -> answer(exchange, true));
        server.createContext("/autopilot/v5/submit", exchange -> answer(exchange, false));
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** http://127.0.0.1:PORT, the base that /autopilot/v5/get and /submit hang from. */
    public synchronized String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized List<JsonObject> getFetchRequests() {
        return new ArrayList<>(fetchRequests);
    }

    /** The whole content of each /autopilot/v5/submit request: its events and the client fields. */
    public synchronized List<JsonObject> getSubmitRequests() {
        return new ArrayList<>(submitRequests);
    }

    public synchronized List<JsonObject> getSubmittedEvents() {
        return new ArrayList<>(submittedEvents);
    }

    private void answer(HttpExchange exchange, boolean fetch) throws IOException {
        JsonObject response = new JsonObject();
        JsonObject meta = new JsonObject();
        JsonObject data = new JsonObject();
        JsonObject content = "POST".equals(exchange.getRequestMethod()) ? readContent(exchange.getRequestBody()) : null;
        if (content == null) {
            meta.addProperty("code", 400);
            meta.addProperty("error_message", "a POST form with a JSON content field is expected");
        } else {
            meta.addProperty("code", 200);
            synchronized (this) {
                if (fetch) {
                    fetchRequests.add(content);
                    for (String key : topics.keySet()) {
                        data.add(key, topics.get(key));
                    }
                    data.addProperty("timestamp", System.currentTimeMillis());
                } else {
                    submitRequests.add(content);
                    if (content.has("events") && content.get("events").isJsonArray()) {
                        for (JsonElement event : content.getAsJsonArray("events")) {
                            submittedEvents.add(event.getAsJsonObject());
                        }
                    }
                }
            }
        }
        response.add("meta", meta);
        response.add("data", data);
        byte[] body = response.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The JSON in the form field "content", or null when there is none or it does not parse. */
    private static JsonObject readContent(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        for (String pair : buffer.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals("content")) {
                try {
                    JsonElement json = JsonParser.parseString(URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    return json.isJsonObject() ? json.getAsJsonObject() : null;
                } catch (RuntimeException e) {
                    return null;
                }
            }
        }
        return null;
    }
}
