// Stand-in for the app's backend: one in-process HTTP server (JDK com.sun.net.httpserver) with in-memory
// state; each backend part registers its paths in start().
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubServer {

    public static final Gson GSON = new Gson();
    private static StubServer instance;

    private final HttpServer http;
    private final String url;

    /** An API handler: takes the request body, returns the "data" of the answer. */
    public interface Api {
        Object handle(JsonObject body) throws ApiError;
    }

    /** Thrown by an API handler to answer with a business error code and message. */
    public static class ApiError extends Exception {
        public final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private StubServer(String baseUrl) throws IOException {
        URI uri = URI.create(baseUrl);
        http = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        url = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    /** Starts the server at the app's R.string.server_url, once per process; later calls return it. */
    public static synchronized StubServer start(String baseUrl) throws IOException {
        if (instance == null) {
            StubServer server = new StubServer(baseUrl);
            // Each part of the backend registers its paths here.
            FileStore.register(server);
            BaseApis.register(server);
            ImRelay.register(server);
            ScreenApis.register(server);
            ChatApis.register(server);
            StickerApis.register(server);
            server.http.start();
            instance = server;
        }
        return instance;
    }

    public static synchronized StubServer get() {
        return instance;
    }

    public String url() {
        return url;
    }

    /** Registers a JSON API at path (without the leading "/"). */
    public void api(String path, Api api) {
        http.createContext("/" + path, exchange -> {
            Map<String, Object> answer = new HashMap<>();
            try {
                String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                JsonElement body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
                answer.put("code", 200);
                answer.put("message", "ok");
                answer.put("data", api.handle(body.isJsonObject() ? body.getAsJsonObject() : new JsonObject()));
            } catch (ApiError e) {
                answer.put("code", e.code);
                answer.put("message", e.getMessage());
            } catch (RuntimeException e) {
                answer.put("code", 500);
                answer.put("message", String.valueOf(e));
            }
            send(exchange, 200, "application/json; charset=utf-8",
                    GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        });
    }

    /** Registers a handler that answers the exchange itself (files, streams). */
    public void raw(String path, HttpHandler handler) {
        http.createContext("/" + path, handler);
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
