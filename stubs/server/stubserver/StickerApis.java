// Stand-in for the backend's sticker APIs: the mall's packages (images in the FileStore), added packages, collected stickers, search.
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StickerApis {

    /** The mall's packages: id, name, type, stickers. */
    private static final List<Map<String, Object>> PACKAGES = new ArrayList<>();
    /** Per user, the ids of the packages added; a new user has the first one. */
    private static final Map<String, List<String>> ADDED = new ConcurrentHashMap<>();
    private static final Map<String, List<Map<String, Object>>> COLLECTED = new ConcurrentHashMap<>();

    static void register(StubServer server) {
        server.api("stickers/my", body -> {
            List<String> added = ADDED.computeIfAbsent(text(body, "userUid"), k -> new CopyOnWriteArrayList<>(List.of("p1")));
            List<Map<String, Object>> packages = new ArrayList<>(packages());
            packages.removeIf(p -> !added.contains(p.get("id")));
            return Map.of("packages", packages, "collected", collected(text(body, "userUid")));
        });
        server.api("stickers/mall", body -> {
            List<Map<String, Object>> packages = new ArrayList<>(packages());
            packages.removeIf(p -> !matches(body, "type", p.get("type")) || !matches(body, "packageId", p.get("id")));
            return packages;
        });
        server.api("stickers/search", body -> {
            List<Map<String, Object>> stickers = new ArrayList<>();
            for (Map<String, Object> p : packages()) {
                for (Map<String, Object> s : (List<Map<String, Object>>) p.get("stickers")) {
                    if (((String) s.get("name")).contains(text(body, "keyword").toLowerCase())) {
                        stickers.add(s);
                    }
                }
            }
            return stickers;
        });
        server.api("stickers/collect/add", body -> {
            List<Map<String, Object>> collected = collected(text(body, "userUid"));
            collected.removeIf(s -> s.get("stickerId").equals(text(body, "stickerId")));
            body.remove("userUid");
            collected.add(0, StubServer.GSON.fromJson(body, Map.class));
            return "ok";
        });
    }

    /** The stickers userUid collected, newest first. */
    public static List<Map<String, Object>> collected(String userUid) {
        return COLLECTED.computeIfAbsent(userUid, k -> new CopyOnWriteArrayList<>());
    }

    private static boolean matches(JsonObject body, String name, Object value) {
        return text(body, name) == null || text(body, name).equals(value);
    }

    /** The mall, made on first use (file urls need the running server). */
    private static synchronized List<Map<String, Object>> packages() {
        if (PACKAGES.isEmpty()) {
            String[][] mall = {{"Cats", "cat happy", "cat sad", "cat angry"}, {"Dogs", "dog run", "dog sleep"}, {"Birds", "bird sing"}};
            // Every sticker image is the same placeholder: an orange square.
            byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAYAAADED76LAAAAEklEQVR42mP40KXyHx9mGBkKAEoyp0FPg0yNAAAAAElFTkSuQmCC");
            for (int i = 0; i < mall.length; i++) {
                String packageId = "p" + (i + 1);
                List<Map<String, Object>> stickers = new ArrayList<>();
                for (int j = 1; j < mall[i].length; j++) {
                    Map<String, Object> s = new HashMap<>();
                    s.put("stickerId", packageId + "-s" + j);
                    s.put("packageId", packageId);
                    s.put("name", mall[i][j]);
                    s.put("url", FileStore.put(mall[i][j].replace(' ', '_') + ".png", png));
                    s.put("thumbUrl", s.get("url"));
                    s.put("width", 120);
                    s.put("height", 120);
                    s.put("format", "png");
                    stickers.add(s);
                }
                PACKAGES.add(Map.of("id", packageId, "name", mall[i][0], "type", "static", "stickers", stickers));
            }
        }
        return PACKAGES;
    }

    private static String text(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : null;
    }
}
