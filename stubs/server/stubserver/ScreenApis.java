// Stand-in for the backend's APIs of the screens the chat opens: forward targets, group members, collected messages.
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ScreenApis {

    private ScreenApis() {
    }

    static void register(StubServer server) {
        server.api("contacts/list", body -> {
            String uid = body.get("userUid").getAsString();
            List<Map<String, Object>> contacts = new ArrayList<>();
            for (String user : ImRelay.get().users()) {
                if (!user.equals(uid)) {
                    contacts.add(Map.of("chatId", user, "name", name(user), "group", false));
                }
            }
            for (String group : ImRelay.get().groupsOf(uid)) {
                contacts.add(Map.of("chatId", group, "name", group, "group", true));
            }
            return contacts;
        });
        server.api("group/members", body -> {
            List<Map<String, Object>> members = new ArrayList<>();
            for (String uid : ImRelay.get().members(body.get("groupId").getAsString())) {
                members.add(Map.of("userUid", uid, "nickname", name(uid)));
            }
            return members;
        });
        server.api("collect/list", body -> {
            List<JsonObject> beans = new ArrayList<>();
            for (String id : BaseApis.collected(body.get("userUid").getAsString())) {
                JsonObject bean = ImRelay.get().bean(id);
                if (bean != null) {
                    beans.add(bean);
                }
            }
            return beans;
        });
    }

    /** The user's nickname from the profiles, else the uid. */
    private static String name(String uid) {
        Map<String, Object> profile = BaseApis.user(uid);
        return profile == null ? uid : String.valueOf(profile.get("nickname"));
    }
}
