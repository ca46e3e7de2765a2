// Stand-in for the backend's base-module APIs: favourites, authorities, profiles, activity levels and
// translation, from in-memory state that tests and the start can set.
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BaseApis {

    /** Per user, the server ids of the messages collected. */
    private static final Map<String, List<String>> COLLECTED = new ConcurrentHashMap<>();
    private static final Map<String, Set<String>> AUTHORITIES = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, Object>> USERS = new ConcurrentHashMap<>();
    /** Activity levels (label "name", threshold "score"), highest threshold first. */
    private static final List<Map<String, Object>> ACTIVE_LEVELS = new CopyOnWriteArrayList<>();
    /** Users without a translation service bound. */
    private static final Set<String> TRANSLATE_UNBOUND = ConcurrentHashMap.newKeySet();
    /** Per user, the translations left; users not listed have no limit. */
    private static final Map<String, Integer> TRANSLATE_QUOTA = new ConcurrentHashMap<>();

    private BaseApis() {
    }

    static void register(StubServer server) {
        server.api("collect/add", body -> {
            String msgId = text(body, "msgId");
            if (msgId == null) {
                return false;
            }
            COLLECTED.computeIfAbsent(String.valueOf(text(body, "userUid")), k -> new CopyOnWriteArrayList<>()).add(msgId);
            return true;
        });
        server.api("user/authority", body -> AUTHORITIES.getOrDefault(String.valueOf(text(body, "userUid")), Set.of())
                .contains(text(body, "authority")));
        server.api("user/info", body -> {
            Map<String, Object> user = USERS.get(String.valueOf(text(body, "userUid")));
            if (user == null) {
                throw new StubServer.ApiError(404, "no such user");
            }
            return user;
        });
        server.api("group/active/config", body -> {
            Map<String, Object> result = new HashMap<>();
            result.put("levels", new ArrayList<>(ACTIVE_LEVELS));
            return result;
        });
        server.api("translate/text", body -> {
            String userUid = String.valueOf(text(body, "userUid"));
            if (TRANSLATE_UNBOUND.contains(userUid)) {
                throw new StubServer.ApiError(40056, "no translation service bound");
            }
            Integer left = TRANSLATE_QUOTA.get(userUid);
            if (left != null) {
                if (left <= 0) {
                    throw new StubServer.ApiError(40422, "translation quota used up");
                }
                TRANSLATE_QUOTA.put(userUid, left - 1);
            }
            // Not a real translation: the text tagged with its target language.
            return "[" + text(body, "targetLang") + "] " + text(body, "text");
        });
    }

    private static String text(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : null;
    }

    public static List<String> collected(String userUid) {
        return COLLECTED.getOrDefault(userUid, List.of());
    }

    /** Grants userUid an authority such as "UPFILE". */
    public static void grantAuthority(String userUid, String authority) {
        AUTHORITIES.computeIfAbsent(userUid, k -> ConcurrentHashMap.newKeySet()).add(authority);
    }

    public static void putUser(String userUid, String nickname, String avatar) {
        Map<String, Object> user = new HashMap<>();
        user.put("userUid", userUid);
        user.put("nickname", nickname);
        user.put("avatar", avatar);
        USERS.put(userUid, user);
    }

    /** The profile stored for userUid ("nickname", "avatar"), or null. */
    public static Map<String, Object> user(String userUid) {
        return USERS.get(userUid);
    }

    /** Adds an activity level; add them highest threshold first. */
    public static void addActiveLevel(String name, long score) {
        Map<String, Object> level = new HashMap<>();
        level.put("name", name);
        level.put("score", score);
        ACTIVE_LEVELS.add(level);
    }

    public static void unbindTranslate(String userUid) {
        TRANSLATE_UNBOUND.add(userUid);
    }

    public static void setTranslateQuota(String userUid, int left) {
        TRANSLATE_QUOTA.put(userUid, left);
    }
}
