/*
 * Calls the chat-screen HTTP APIs through HttpEngine, covering links, pinning and schedule days,
 * and also exercises the link popup and the link list adapter. call sends one request and polls
 * until the Box passed inside an anonymous SimpleHttpCallback subclass holds the answer. Tests
 * that need several steps chain these calls and check each result. The group and schedule tests
 * also set up members and messages through ImRelay. Popup listeners write to the events list,
 * which waitFor polls.
 */
package com.obsarex.im.chat.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.TestSupport.waitFor;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.lxj.xpopup.XPopup;
import com.obsarex.base.http.api.UserInfoApi;
import com.obsarex.base.utils.SpManager;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.adapter.ChatLinkRvAdapter;
import com.obsarex.im.chat.adapter.ChatLinkRvAdapter.ChatLinkVO;
import com.obsarex.im.chat.api.ChatLinkGetListApi.ChatLinkDTO;
import com.obsarex.im.chat.pop.ChatLinkModifyPopup;
import com.obsarex.jimsdk.http.HttpEngine;
import com.obsarex.jimsdk.http.HttpListener;
import com.obsarex.jimsdk.http.IRequestApi;
import com.obsarex.jimsdk.http.SimpleHttpCallback;
import com.obsarex.jimsdk.http.core.HttpData;
import com.owen.im.OIM;
import com.owen.im.internal.connect.db.model.MsgBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.ImRelay;
import testsupport.TestSupport;

/** The chat-screen APIs and link popups against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ChatApisTest {

    /**
     * The nanoTime suffixes give each test fresh user, peer and group ids.
     */
    private final String me = "me" + System.nanoTime();
    private final String peer = "peer" + System.nanoTime();
    private final String group = "group" + System.nanoTime();
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    /**
     * A copy-on-write list, because waitFor reads its size while callbacks append to it.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();

    /** Keeps the answer; give it to an empty SimpleHttpCallback subclass that names the type. */
    static class Box<T> extends HttpListener<HttpData<T>> {
        /**
         * Volatile, so the polling in call sees an answer written on another thread.
         */
        volatile HttpData<T> answer;

        @Override
        public void onSucceed(HttpData<T> result) {
            answer = result;
        }
    }

    /** The chat screens' pin update: type 1 pin for me, 2 for everyone, 3 unpin for everyone, 4 for me. */
    static class TopApi implements IRequestApi {
        String userUid;
        String msgId;
        int type;

        @Override
        public String getApi() {
            return "msg/top/update";
        }
    }

    /** Sends the request and waits for the answer's data. */
    private static <T> T call(IRequestApi api, Box<T> box, SimpleHttpCallback<HttpData<T>> callback) {
        HttpEngine.request(api, callback);
        // Blocks until the callback has stored an answer; getData then unwraps its payload.
        waitFor(() -> box.answer != null);
        return box.answer.getData();
    }

    @Before
    public void setUp() {
        TestSupport.startServer();
        SpManager.getInstance().setUserInfo(new UserInfoApi.UserInfo(me, "Me", ""));
    }

    private List<ChatLinkDTO> links() {
        Box<ChatLinkGetListApi.Response> box = new Box<>();
        // chatType 2 asks for the group's links; for this user the response must mark management
        // as visible.
        ChatLinkGetListApi.Response response = call(new ChatLinkGetListApi().setUserUid(me).setChatId(group).setChatType(2),
                box, new SimpleHttpCallback<HttpData<ChatLinkGetListApi.Response>>(box) {});
        assertTrue(response.isManageVisible());
        return response.getList();
    }

    @Test
    public void linkAddedThroughPopupIsListedThenDeleted() {
        // The popup opens for the group with no existing link and a URL already filled in; the
        // test types a name and presses save.
        ChatLinkModifyPopup popup = new ChatLinkModifyPopup(activity, group, true, null, "https://example.org/a?b");
        popup.setOnSaveListener(new ChatLinkModifyPopup.OnSaveListener() {
            @Override
            public void onSaved(ChatLinkDTO newLink) {
                events.add(newLink);
            }

            @Override
            public void onClosed() {
                events.add("closed");
            }
        });
        new XPopup.Builder(activity).asCustom(popup).show();
        ((EditText) popup.findViewById(R.id.et_name)).setText("Docs");
        popup.findViewById(R.id.tv_save).performClick();
        // Waits for both onSaved and onClosed, in that order, so events.get(0) is the saved link.
        waitFor(() -> events.size() == 2);
        ChatLinkDTO saved = (ChatLinkDTO) events.get(0);
        // The icon URL is the saved URL's scheme and host plus /favicon.ico, with the path and
        // query dropped.
        assertEquals("https://example.org/favicon.ico", saved.getIconUrl());
        assertEquals("https://example.org/a?b", links().get(0).getUrl());

        Box<Boolean> box = new Box<>();
        // Deleting by the saved id returns true, after which the list is empty.
        assertTrue(call(new ChatLinkDeleteApi().setUserUid(me).setChatId(group).setLinkId(saved.getId()).setChatType(2),
                box, new SimpleHttpCallback<HttpData<Boolean>>(box) {}));
        assertTrue(links().isEmpty());
    }

    /**
     * Applies one pin update as uid, then asks the check API, as me, which type the message now
     * reports.
     */
    private int pinType(String uid, String msgId, int pinUpdate) {
        TopApi api = new TopApi();
        api.userUid = uid;
        api.msgId = msgId;
        api.type = pinUpdate;
        Box<Boolean> updated = new Box<>();
        assertTrue(call(api, updated, new SimpleHttpCallback<HttpData<Boolean>>(updated) {}));
        Box<GroupMsgTopCheckApi.Response> box = new Box<>();
        return call(new GroupMsgTopCheckApi().setUserUid(me).setChatId(group).setMsgId(msgId),
                box, new SimpleHttpCallback<HttpData<GroupMsgTopCheckApi.Response>>(box) {}).getType();
    }

    @Test
    public void pinCheckAnswersTheTypeAfterEachPin() {
        ImRelay.get().setGroupMembers(group, me, peer);
        // The peer sends a text into the group; the returned server id is what gets pinned.
        String msgId = ImRelay.get().sendAs(peer, group, true, 0, "{\"text\":\"hi\"}");
        // The steps build on each other, so their order matters: me pins for me (1) and the check
        // gives 2, the peer pins for everyone (2) and it gives 3, me unpins for me (4) and it
        // gives 1, the peer unpins for everyone (3) and it gives 0.
        assertEquals(2, pinType(me, msgId, 1));
        assertEquals(3, pinType(peer, msgId, 2));
        assertEquals(1, pinType(me, msgId, 4));
        assertEquals(0, pinType(peer, msgId, 3));
    }

    @Test
    public void scheduleSetIsReadBackAndNoticesBothSides() {
        // This JVM's client is the peer's; "me" sets the days from elsewhere.
        OIM.getInstance().login(peer, "Peer");
        List<MsgBean> received = new CopyOnWriteArrayList<>();
        // Listens on the chat with me, where the schedule notice should land on the peer's side.
        OIM.getInstance().getMessageManager().addReceiveListener(me, (message, fromChatId) -> received.add(message));
        Box<String> set = new Box<>();
        // me sets 7 days on the one-to-one chat (chatType 0) with the peer.
        call(new ScheduleSetInfoApi().setUserUid(me).setChatId(peer).setDays(7).setChatType(0), set,
                new SimpleHttpCallback<HttpData<String>>(set) {});
        waitFor(() -> !received.isEmpty());
        // The notice arrives with display type 2321, and its content carries the days as a string.
        assertEquals(2321, received.get(0).getDisplayType());
        assertEquals("{\"scheduleDays\":\"7\"}", received.get(0).getContent());
        // me's own side also gets exactly one event, read by pulling from the relay.
        assertEquals(1, ((JsonArray) ImRelay.get().pull(me, 0, 0).get("events")).size());

        Box<ScheduleGetInfoApi.Response> get = new Box<>();
        // Read back from the peer's side, with the chat id swapped, the days are 7.
        assertEquals(7, call(new ScheduleGetInfoApi().setUserUid(peer).setChatId(me).setChatType(0), get,
                new SimpleHttpCallback<HttpData<ScheduleGetInfoApi.Response>>(get) {}).getDays());
    }

    @Test
    public void recycledLinkRowShowsItsIconAgain() {
        ChatLinkVO link = new ChatLinkVO(new Gson().fromJson("{\"id\":\"1\"}", ChatLinkDTO.class));
        ChatLinkRvAdapter adapter = new ChatLinkRvAdapter(List.of(new ChatLinkVO(ChatLinkVO.GROUP_NOTICE_TYPE), link));
        RecyclerView parent = new RecyclerView(activity);
        parent.setLayoutManager(new LinearLayoutManager(activity));
        // A single holder is bound first to the group-notice row and then to the link row, so the
        // test sees whether the second bind resets the icon hidden by the first.
        BaseViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.GONE, holder.getView(R.id.iv).getVisibility());
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.getView(R.id.iv).getVisibility());
    }
}
