// Stand-in for the backend's chat-screen APIs: each chat's links, pins and burn-after-reading days, in memory;
// a one-to-one chat's state is shared by its two users.
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class ChatApis {

    /** Per chat, its links by id. */
    private static final Map<String, Map<String, Map<String, Object>>> LINKS = new HashMap<>();
    /** Per message server id (in the order pinned), who pinned it for themselves; "*" for everyone. */
    private static final Map<String, Set<String>> PINS = new LinkedHashMap<>();
    private static final Map<String, Integer> DAYS = new HashMap<>();
    private static long lastLinkId;

    private ChatApis() {
    }

    static void register(StubServer server) {
        server.api("chat/link/list", body -> {
            synchronized (LINKS) {
                return Map.of("list", new ArrayList<>(links(body).values()), "manageVisible", true);
            }
        });
        server.api("chat/link/save", body -> {
            String title = text(body, "title").trim();
            String url = text(body, "url").trim();
            if (title.isEmpty() || url.isEmpty()) {
                throw new StubServer.ApiError(400, "title and url are required");
            }
            synchronized (LINKS) {
                String id = body.has("id") ? text(body, "id") : String.valueOf(++lastLinkId);
                if (!links(body).containsKey(id) && body.has("id")) {
                    throw new StubServer.ApiError(404, "no such link");
                }
                Map<String, Object> link = Map.of("id", id, "title", title, "url", url,
                        "iconUrl", url.replaceFirst("^(\\w+://[^/?#]+).*", "$1/favicon.ico"));
                links(body).put(id, link);
                return link;
            }
        });
        server.api("chat/link/delete", body -> {
            synchronized (LINKS) {
                return links(body).remove(text(body, "linkId")) != null;
            }
        });
        for (String path : new String[]{"group/msg/top/check", "single/msg/top/check"}) {
            server.api(path, body -> {
                synchronized (PINS) {
                    return Map.of("type", pinType(text(body, "msgId"), text(body, "userUid")));
                }
            });
        }
        // type 1 pin for me, 2 pin for everyone, 3 unpin for everyone, 4 unpin for me.
        server.api("msg/top/update", body -> {
            String uid = text(body, "userUid");
            String msgId = text(body, "msgId");
            if (ImRelay.get().messageFor(msgId, uid) == null) {
                throw new StubServer.ApiError(404, "no such message");
            }
            int type = body.get("type").getAsInt();
            synchronized (PINS) {
                Set<String> pin = PINS.computeIfAbsent(msgId, k -> new HashSet<>());
                if (type <= 2) {
                    pin.add(type == 1 ? uid : "*");
                } else if (type == 3) {
                    pin.clear();
                } else {
                    pin.remove(uid);
                }
                if (pin.isEmpty()) {
                    PINS.remove(msgId);
                }
            }
            return true;
        });
        // The user's pins in the chat, newest first: {message, msgId, type}.
        server.api("msg/top/list", body -> {
            String uid = text(body, "userUid");
            List<Object> list = new ArrayList<>();
            synchronized (PINS) {
                for (String msgId : PINS.keySet()) {
                    JsonObject message = ImRelay.get().messageFor(msgId, uid);
                    int type = pinType(msgId, uid);
                    if (type != 0 && message != null && message.get("chatId").getAsString().equals(text(body, "chatId"))) {
                        list.add(0, Map.of("message", message, "msgId", msgId, "type", type));
                    }
                }
            }
            return list;
        });
        server.api("chat/schedule/get", body -> {
            synchronized (DAYS) {
                return Map.of("days", DAYS.getOrDefault(chatKey(body, 1), 0));
            }
        });
        server.api("chat/schedule/set", body -> {
            int days = body.get("days").getAsInt();
            synchronized (DAYS) {
                DAYS.put(chatKey(body, 1), days);
            }
            String uid = text(body, "userUid");
            String chatId = text(body, "chatId");
            if (body.get("chatType").getAsInt() == 1) {
                // From no member, so every member, the setter too, gets it.
                scheduleNotice("system", chatId, true, days);
            } else {
                scheduleNotice(uid, chatId, false, days);
                scheduleNotice(chatId, uid, false, days);
            }
            return "ok";
        });
    }

    /** 0 not pinned, 1 for everyone, 2 for uid alone, 3 both; call holding PINS. */
    private static int pinType(String msgId, String uid) {
        Set<String> pin = PINS.getOrDefault(msgId, Set.of());
        return (pin.contains("*") ? 1 : 0) | (pin.contains(uid) ? 2 : 0);
    }

    /** The burn-after-reading notice: type 100, display type 2321, {"scheduleDays": "<days>"}. */
    private static void scheduleNotice(String fromUid, String toChatId, boolean group, int days) {
        JsonObject bean = new JsonObject();
        bean.addProperty("clientSeq", UUID.randomUUID().toString().replace("-", ""));
        bean.addProperty("chatType", group ? 1 : 0);
        bean.addProperty("messageType", 100);
        bean.addProperty("displayType", 2321);
        bean.addProperty("content", "{\"scheduleDays\":\"" + days + "\"}");
        ImRelay.get().send(fromUid, toChatId, group, bean);
    }

    /** The links of the request's chat (link APIs: chatType 2 is a group); call holding LINKS. */
    private static Map<String, Map<String, Object>> links(JsonObject body) {
        return LINKS.computeIfAbsent(chatKey(body, 2), k -> new LinkedHashMap<>());
    }

    /** The group id, or the two users of a one-to-one chat. */
    private static String chatKey(JsonObject body, int groupType) {
        String chatId = text(body, "chatId");
        String uid = text(body, "userUid");
        if (body.get("chatType").getAsInt() == groupType) {
            return "group:" + chatId;
        }
        return uid.compareTo(chatId) < 0 ? uid + "|" + chatId : chatId + "|" + uid;
    }

    private static String text(JsonObject body, String name) {
        return body.has(name) ? body.get(name).getAsString() : "";
    }
}
