// The stand-in server's IM relay: messages between users and groups, in memory. Each user has a list of
// events (message, recall, removal, read receipt) the client pulls from its cursor on, waiting for the next.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

public final class ImRelay {

    private static ImRelay instance;

    private static class Message {
        long id;
        long time;
        String from;
        /** The receiver's uid, or the group id. */
        String to;
        boolean group;
        JsonObject bean;
        final Set<String> readers = new HashSet<>();
        /** Users who deleted it for themselves. */
        final Set<String> hiddenFor = new HashSet<>();
        /** Recalled or deleted for everyone. */
        boolean removed;
    }

    private final Map<Long, Message> messages = new LinkedHashMap<>();
    private final Map<String, Set<String>> groups = new HashMap<>();
    private final Map<String, List<JsonObject>> events = new HashMap<>();
    private long lastId;
    private long lastTime;

    public static synchronized ImRelay get() {
        return instance;
    }

    static void register(StubServer server) {
        ImRelay relay = new ImRelay();
        synchronized (ImRelay.class) {
            instance = relay;
        }
        server.api("im/send", body -> {
            String id = relay.send(uid(body), body.get("chatId").getAsString(), body.get("group").getAsBoolean(),
                    body.getAsJsonObject("bean"));
            Message m = relay.message(id);
            Map<String, Object> ack = new HashMap<>();
            ack.put("sMsgId", id);
            ack.put("msgTime", m.time);
            return ack;
        });
        server.api("im/pull", body -> relay.pull(uid(body), body.get("after").getAsLong(), body.get("wait").getAsLong()));
        server.api("im/history", body -> relay.history(uid(body), body.get("chatId").getAsString(),
                body.get("group").getAsBoolean(), string(body, "beforeId"),
                body.has("beforeTime") ? body.get("beforeTime").getAsLong() : 0, body.get("size").getAsInt()));
        server.api("im/recall", body -> {
            relay.recall(uid(body), body.get("sMsgId").getAsString());
            return true;
        });
        server.api("im/delete", body -> {
            relay.delete(uid(body), ids(body), body.get("forAll").getAsBoolean());
            return true;
        });
        server.api("im/read", body -> {
            relay.read(uid(body), ids(body));
            return true;
        });
    }

    private static String uid(JsonObject body) throws StubServer.ApiError {
        String uid = string(body, "uid");
        if (uid == null || uid.isEmpty()) {
            throw new StubServer.ApiError(401, "not signed in");
        }
        return uid;
    }

    private static String string(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static List<String> ids(JsonObject body) {
        List<String> ids = new ArrayList<>();
        for (JsonElement id : body.getAsJsonArray("ids")) {
            if (!id.isJsonNull()) {
                ids.add(id.getAsString());
            }
        }
        return ids;
    }

    /** Sets a group's members (tests and the start fill the groups). */
    public synchronized void setGroupMembers(String groupId, String... uids) {
        groups.put(groupId, new LinkedHashSet<>(Arrays.asList(uids)));
    }

    /** Every uid the relay knows: senders, one-to-one receivers, group members and pulling users. */
    public synchronized Set<String> users() {
        Set<String> uids = new TreeSet<>(events.keySet());
        for (Message m : messages.values()) {
            uids.add(m.from);
            if (!m.group) {
                uids.add(m.to);
            }
        }
        groups.values().forEach(uids::addAll);
        return uids;
    }

    public synchronized List<String> groupsOf(String uid) {
        List<String> ids = new ArrayList<>();
        groups.forEach((id, members) -> {
            if (members.contains(uid)) {
                ids.add(id);
            }
        });
        return ids;
    }

    public synchronized List<String> members(String groupId) {
        return new ArrayList<>(groups.getOrDefault(groupId, Collections.emptySet()));
    }

    /** The sender's bean of the message with that server id, or null when it is gone. */
    public synchronized JsonObject bean(String sMsgId) {
        Message m = messages.get(Long.parseLong(sMsgId));
        return m == null || m.removed ? null : m.bean;
    }

    /** Makes a message from another user arrive, as if fromUid's client had sent it; returns its server id. */
    public String sendAs(String fromUid, String toChatId, boolean isGroup, int messageType, String contentJson) {
        JsonObject bean = new JsonObject();
        bean.addProperty("clientSeq", UUID.randomUUID().toString().replace("-", ""));
        bean.addProperty("chatType", isGroup ? 1 : 0);
        bean.addProperty("messageType", messageType);
        bean.addProperty("content", contentJson);
        bean.addProperty("senderNickName", fromUid);
        return send(fromUid, toChatId, isGroup, bean);
    }

    /** Stores a message with a new server id and time and hands it to its recipients; returns the id. */
    public synchronized String send(String fromUid, String toChatId, boolean isGroup, JsonObject bean) {
        Message m = new Message();
        m.id = ++lastId;
        m.time = lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        m.from = fromUid;
        m.to = toChatId;
        m.group = isGroup;
        m.bean = bean;
        messages.put(m.id, m);
        for (String uid : recipients(m)) {
            addEvent(uid, "msg", m);
        }
        return String.valueOf(m.id);
    }

    /** Everyone in the chat but the sender. */
    private Set<String> recipients(Message m) {
        Set<String> uids = new LinkedHashSet<>(m.group ? groups.getOrDefault(m.to, Collections.emptySet())
                : Collections.singleton(m.to));
        uids.remove(m.from);
        return uids;
    }

    private Message message(String id) throws StubServer.ApiError {
        Message m;
        synchronized (this) {
            m = messages.get(Long.parseLong(id));
        }
        if (m == null || m.removed) {
            throw new StubServer.ApiError(404, "no such message: " + id);
        }
        return m;
    }

    /** Message sMsgId as viewer's chat shows it (MsgBean fields, content also as messageTypeBaseModel), or null. */
    public synchronized JsonObject messageFor(String sMsgId, String viewer) {
        Message m = messages.get(Long.parseLong(sMsgId));
        if (m == null || m.removed || m.hiddenFor.contains(viewer)) {
            return null;
        }
        JsonObject shown = m.bean.deepCopy();
        String chatId = m.group || m.from.equals(viewer) ? m.to : m.from;
        shown.addProperty("sMsgId", sMsgId);
        shown.addProperty("msgTime", m.time);
        shown.addProperty("chatId", chatId);
        shown.addProperty("fromUid", chatId);
        shown.addProperty("senderId", m.from);
        shown.addProperty("chatType", m.group ? 1 : 0);
        shown.addProperty("isMeSend", m.from.equals(viewer));
        String content = string(shown, "content");
        if (content != null) {
            shown.add("messageTypeBaseModel", JsonParser.parseString(content));
        }
        return shown;
    }

    private JsonObject record(Message m, String viewer) {
        JsonObject result = new JsonObject();
        result.addProperty("sMsgId", String.valueOf(m.id));
        result.addProperty("msgTime", m.time);
        result.addProperty("fromUid", m.from);
        result.addProperty("toChatId", m.to);
        result.addProperty("group", m.group);
        result.add("bean", m.bean);
        result.addProperty("readCount", m.readers.size());
        result.addProperty("total", recipients(m).size());
        result.addProperty("readByMe", m.readers.contains(viewer));
        return result;
    }

    private void addEvent(String uid, String kind, Message m) {
        List<JsonObject> list = events.computeIfAbsent(uid, k -> new ArrayList<>());
        JsonObject event = new JsonObject();
        event.addProperty("kind", kind);
        event.add("message", record(m, uid));
        list.add(event);
        notifyAll();
    }

    /** The user's events after the cursor, waiting up to waitMillis for one: {events, cursor = count so far}. */
    public synchronized Map<String, Object> pull(String uid, long after, long waitMillis) {
        long end = System.currentTimeMillis() + waitMillis;
        List<JsonObject> list = events.computeIfAbsent(uid, k -> new ArrayList<>());
        while (list.size() <= after && System.currentTimeMillis() < end) {
            try {
                wait(Math.max(1, end - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        JsonArray out = new JsonArray();
        for (int i = (int) Math.min(after, list.size()); i < list.size(); i++) {
            out.add(list.get(i));
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("events", out);
        answer.put("cursor", list.size());
        return answer;
    }

    /** The newest size messages of the chat older than the anchor (server id, else time), ascending, and the total. */
    public synchronized Map<String, Object> history(String uid, String chatId, boolean isGroup,
                                                    String beforeId, long beforeTime, int size) {
        List<Message> chat = new ArrayList<>();
        for (Message m : messages.values()) {
            boolean inChat = isGroup ? m.group && m.to.equals(chatId)
                    : !m.group && (m.from.equals(uid) && m.to.equals(chatId) || m.from.equals(chatId) && m.to.equals(uid));
            if (inChat && !m.removed && !m.hiddenFor.contains(uid)) {
                chat.add(m);
            }
        }
        List<Message> older = new ArrayList<>();
        for (Message m : chat) {
            boolean isOlder = beforeId != null && !beforeId.isEmpty() ? m.id < Long.parseLong(beforeId)
                    : beforeTime <= 0 || m.time < beforeTime;
            if (isOlder) {
                older.add(m);
            }
        }
        JsonArray page = new JsonArray();
        for (Message m : older.subList(Math.max(0, older.size() - size), older.size())) {
            page.add(record(m, uid));
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("messages", page);
        answer.put("total", chat.size());
        return answer;
    }

    /** The sender takes a message back: gone for everyone, the recipients get a "recall" event. */
    public synchronized void recall(String uid, String sMsgId) throws StubServer.ApiError {
        Message m = message(sMsgId);
        if (!m.from.equals(uid)) {
            throw new StubServer.ApiError(403, "only the sender may recall");
        }
        m.removed = true;
        for (String recipient : recipients(m)) {
            addEvent(recipient, "recall", m);
        }
    }

    /** Deletes messages for the user, or for everyone in the chat (the others get a "delete" event). */
    public synchronized void delete(String uid, List<String> ids, boolean forAll) throws StubServer.ApiError {
        for (String id : ids) {
            Message m = message(id);
            if (!forAll) {
                m.hiddenFor.add(uid);
                continue;
            }
            m.removed = true;
            Set<String> others = recipients(m);
            others.add(m.from);
            others.remove(uid);
            for (String other : others) {
                addEvent(other, "delete", m);
            }
        }
    }

    /** The user has read these messages; each sender gets a "read" event with the counts. */
    public synchronized void read(String uid, List<String> ids) throws StubServer.ApiError {
        for (String id : ids) {
            Message m = message(id);
            if (recipients(m).contains(uid) && m.readers.add(uid)) {
                addEvent(m.from, "read", m);
            }
        }
    }
}
