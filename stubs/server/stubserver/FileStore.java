// Stand-in for the backend's file store: files in memory, served back with byte ranges.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FileStore {

    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_ID = new AtomicLong(1);
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private FileStore() {
    }

    /** POST file/upload?name= (raw body) answers data {"id", "url"}; GET file/id/name serves the bytes, with Range. */
    static void register(StubServer server) {
        server.raw("file/", exchange -> {
            try {
                String path = exchange.getRequestURI().getPath();
                if (path.equals("/file/upload")) {
                    upload(exchange);
                } else {
                    download(exchange, path.substring("/file/".length()));
                }
            } finally {
                exchange.close();
            }
        });
    }

    /** Stores bytes under a new id (for tests and the start); returns the file's url. */
    public static String put(String name, byte[] bytes) {
        return url(store(bytes), name);
    }

    public static byte[] get(String id) {
        return FILES.get(id);
    }

    private static String store(byte[] bytes) {
        String id = String.valueOf(NEXT_ID.getAndIncrement());
        FILES.put(id, bytes);
        return id;
    }

    private static String url(String id, String name) {
        try {
            return StubServer.get().url() + "file/" + id + "/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void upload(HttpExchange exchange) throws IOException {
        String name = "file";
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null && query.startsWith("name=")) {
            name = URLDecoder.decode(query.substring("name=".length()), "UTF-8");
        }
        String id = store(StubServer.readAll(exchange.getRequestBody()));
        Map<String, Object> data = new HashMap<>();
        data.put("id", id);
        data.put("url", url(id, name));
        Map<String, Object> answer = new HashMap<>();
        answer.put("code", 200);
        answer.put("message", "ok");
        answer.put("data", data);
        StubServer.send(exchange, 200, "application/json; charset=utf-8",
                StubServer.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void download(HttpExchange exchange, String idAndName) throws IOException {
        int slash = idAndName.indexOf('/');
        byte[] bytes = FILES.get(slash < 0 ? idAndName : idAndName.substring(0, slash));
        if (bytes == null) {
            StubServer.send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m == null || !m.matches()) {
            StubServer.send(exchange, 200, "application/octet-stream", bytes);
            return;
        }
        long start = Long.parseLong(m.group(1));
        long end = m.group(2).isEmpty() ? bytes.length - 1 : Math.min(Long.parseLong(m.group(2)), bytes.length - 1);
        if (start >= bytes.length || start > end) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
            exchange.sendResponseHeaders(416, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length);
        StubServer.send(exchange, 206, "application/octet-stream", Arrays.copyOfRange(bytes, (int) start, (int) end + 1));
    }
}
