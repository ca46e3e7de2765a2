/*
 * Forwards messages the peer sent to me into a group or a direct chat through
 * ContactsSelectActivity, then reads the outcome from the relay's history as the receiving user
 * sees it. receive() makes the peer's text arrive and returns its stored client sequence, which
 * the picker takes as msgFp or inside msgFpList. forward() opens the picker from the peer's chat,
 * taps the target row and waits for the screen to finish. arrived() renders each relayed message
 * with ForwardDetailActivity.rowText, so rows read as sender and text.
 */
package com.obsarex.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.obsarex.base.http.api.UserInfoApi;
import com.obsarex.base.utils.SpManager;
import com.obsarex.im.chat.R;
import com.owen.im.OIM;
import com.owen.im.internal.connect.db.model.MsgBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.ImRelay;
import testsupport.TestSupport;

/** Forwarding messages received from the peer to another chat, checked on the relay. */
@RunWith(RobolectricTestRunner.class)
public class ScreensForwardTest {

    private final String n = String.valueOf(System.nanoTime());
    private final String me = "fwdMe" + n;
    private final String peer = "fwdPeer" + n;
    private final String other = "fwdOther" + n;
    private final String group = "fwdGroup" + n;

    @Before
    public void signIn() {
        TestSupport.startServer();
        // User info with the nickname Me is set before login, and the forwarded rows show that
        // name as sender.
        SpManager.getInstance().setUserInfo(new UserInfoApi.UserInfo(me, "Me", null));
        OIM.getInstance().login(me, "Me");
        // The group holds me and other, so other can read the group's history.
        ImRelay.get().setGroupMembers(group, me, other);
    }

    /** The peer's text arrives; returns its clientSeq once stored. */
    private String receive(String text) {
        String sMsgId = ImRelay.get().sendAs(peer, me, false, 0, "{\"text\":\"" + text + "\"}");
        MsgBean[] stored = new MsgBean[1];
        // The one-slot array lets the lambda hand back the bean it found; the poll ends once the
        // local store holds the message under its server id.
        waitFor(() -> (stored[0] = OIM.getInstance().getMessageManager().getMessageBySMsgId(peer, sMsgId)) != null);
        return stored[0].getClientSeq();
    }

    /** Forwards from the peer's chat to the target picked in the list; the screen ends with RESULT_OK. */
    private Activity forward(Intent intent, String target) {
        Activity activity = Robolectric.buildActivity(ContactsSelectActivity.class, intent.putExtra("chatId", peer)).setup().get();
        ListView list = activity.findViewById(R.id.screens_list);
        int[] row = {-1};
        waitFor(() -> {
            for (int i = 0; i < list.getCount(); i++) {
                // Keeps the index of the last row whose chatId matches; with no match it stays -1
                // and the poll goes on while the list loads.
                row[0] = ((ContactsSelectActivity.Contact) list.getItemAtPosition(i)).chatId.equals(target) ? i : row[0];
            }
            return row[0] >= 0;
        });
        shadowOf(list).performItemClick(row[0]);
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return activity;
    }

    /** The viewer's chat as the relay holds it, a "sender: text" row per message. */
    private static List<String> arrived(String viewer, String chatId, boolean isGroup) {
        List<String> rows = new ArrayList<>();
        // Reads up to 50 messages of chatId as viewer sees them, parsing each entry's bean as a
        // MsgBean.
        for (JsonElement r : (Iterable<JsonElement>) ImRelay.get().history(viewer, chatId, isGroup, null, 0, 50).get("messages")) {
            rows.add(ForwardDetailActivity.rowText(new Gson().fromJson(r.getAsJsonObject().get("bean"), MsgBean.class)));
        }
        return rows;
    }

    @Test
    public void oneMessageAndSelectionOneByOneArriveAsNewMessages() {
        String fp = receive("hello");
        // Action 274 goes with a single msgFp, action 275 with msgFpList.
        forward(new Intent().putExtra("action", 274).putExtra("msgFp", fp), group);
        ArrayList<String> fps = new ArrayList<>(List.of(receive("one"), receive("two")));

        forward(new Intent().putExtra("action", 275).putExtra("msgFpList", fps), group);

        waitFor(() -> arrived(other, group, true).equals(List.of("Me: hello", "Me: one", "Me: two")));
        // Copies with their own clientSeq: the originals stay.
        assertNotNull(OIM.getInstance().getMessageManager().findMessage(peer, fp));
    }

    @Test
    public void mergedSelectionArrivesAsOneMessageAndOpensInDetail() {
        ArrayList<String> fps = new ArrayList<>(List.of(receive("one"), receive("two")));

        // With isMergeMsg set the two messages fold into one, which other sees as a single Chat
        // history row from Me.
        Activity from = forward(new Intent().putExtra("action", 275).putExtra("msgFpList", fps).putExtra("isMergeMsg", true), other);

        waitFor(() -> arrived(other, me, false).equals(List.of("Me: Chat history")));
        // A page from Long.MAX_VALUE of size 1 takes the newest stored message in my chat with
        // other, the merged one, whose client sequence the detail screen opens.
        ForwardDetailActivity.start(from, other, OIM.getInstance().store().page(other, Long.MAX_VALUE, 1).get(0).getClientSeq(), false);
        Activity detail = Robolectric.buildActivity(ForwardDetailActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        ListView list = detail.findViewById(R.id.screens_list);
        waitFor(() -> list.getCount() == 2);
        // The detail lists the two originals with the peer as their sender.
        assertEquals(List.of(peer + ": one", peer + ": two"), List.of(list.getItemAtPosition(0), list.getItemAtPosition(1)));
    }
}
