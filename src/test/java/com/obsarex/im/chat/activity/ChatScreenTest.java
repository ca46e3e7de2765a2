/*
 * Drives the file helper chat screen end to end under Robolectric against the stub server and its
 * relay, signing in a fresh user before each test. Each test seeds messages through ImRelay or the
 * local store, opens the screen with open(), acts through views, then reads results back through
 * rows(), model() and the relay. The helpers share the chat field that open() sets, so every view
 * lookup needs open() to have run first. waitFor polls until the asynchronous send, receive and
 * load paths settle, and idle() moves the main looper's clock so timed work runs.
 */
package com.obsarex.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.waitFor;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ClipboardUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obsarex.base.utils.SpManager;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.viewholder.MessageRowHolder;
import com.obsarex.jimsdk.jetim.model.MessageModel;
import com.obsarex.jimsdk.model.BootInfo;
import com.owen.im.OIM;
import com.owen.im.internal.connect.db.model.MsgBean;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.ImRelay;
import testsupport.TestSupport;

/** The chat screen's jobs, in the file helper chat opened through its start helper. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {

    /**
     * A nanosecond stamp makes the user ids and the stored client sequence unique per test
     * instance, so state the server kept from earlier tests can't match.
     */
    private final String n = "" + System.nanoTime();
    private final String me = "chatMe" + n;
    private final String peer = "chatPeer" + n;
    private FileHelperChatActivity chat;

    @Before
    public void signIn() {
        TestSupport.startServer();
        TestSupport.signIn(me);
    }

    /** Opens the chat through its start helper; waits for the first page. */
    private void open() {
        var host = TestSupport.host();
        FileHelperChatActivity.start(host, peer, "Peer", "");
        chat = TestSupport.started(host, FileHelperChatActivity.class);
        // The first page counts as loaded once the loading view is gone; tests that check rows
        // still poll, because binding can lag behind it.
        waitFor(() -> view(R.id.loading_view).getVisibility() == View.GONE);
    }

    private <T extends View> T view(int id) {
        return chat.findViewById(id);
    }

    /** A text through the relay; its server id. */
    private static String say(String from, String to, String text) {
        // The text is spliced into the JSON as is, so callers pass texts with no quotes or
        // backslashes.
        return ImRelay.get().sendAs(from, to, false, 0, "{\"text\":\"" + text + "\"}");
    }

    /** The texts the list shows, top to bottom. */
    private List<String> rows() {
        // Reads only the children the RecyclerView has laid out, not the whole adapter, so the
        // result is what is on screen.
        RecyclerView list = view(R.id.rv_msg_data);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.item_message_text_content_tv);
            // A row with no message text view is read from its notice view instead, which is how
            // recall notices show up here.
            texts.add((text != null ? text : (TextView) list.getChildAt(i).findViewById(R.id.tv_notice)).getText().toString());
        }
        return texts;
    }

    private MessageModel model(int row) {
        return chat.messageList.get(row);
    }

    /** Runs the main looper, its clock moved on by the seconds. */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private MessageRowHolder holder(int row) {
        // Running pending main-looper work first lets the list lay out and bind, since
        // findViewHolderForAdapterPosition returns null for a position not bound yet.
        idle(0);
        return (MessageRowHolder) ((RecyclerView) view(R.id.rv_msg_data)).findViewHolderForAdapterPosition(row);
    }

    /** Types into the bar's input and taps send. */
    private void type(String text) {
        ((TextView) view(R.id.bottom_input_edt)).setText(text);
        view(R.id.bottom_send_iv).performClick();
    }

    /** Long-presses the row's bubble; the menu's entry with that label, or null. */
    private View entry(int row, int label) {
        // Each call long-presses anew and searches only the menu grid for the label's text; a null
        // return is how a test shows an entry is absent, as with recall before a window is set.
        holder(row).content.performLongClick();
        var found = new ArrayList<View>();
        view(R.id.message_menu_grid).findViewsWithText(found, chat.getString(label), View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    private void confirm() {
        view(R.id.popup_confirm).performClick();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private String labels() {
        return text(R.id.merge_forward_tv) + ", " + text(R.id.single_forward_tv) + ", " + text(R.id.delete_tv);
    }

    /** A text of mine that failed to send in an earlier session, as stored. */
    private void storeFailed() {
        // Gson's fromJson on a String parses leniently, so single quotes and unquoted keys are
        // accepted. The message time is one second ahead of now, and the client sequence is f plus
        // the run stamp.
        OIM.getInstance().store().save(new Gson().fromJson("{clientSeq:'f" + n + "',chatId:'" + peer + "',isMeSend:true,msgStatus:3,"
                + "msgTime:" + (System.currentTimeMillis() + 1000) + ",content:'{\"text\":\"lost\"}'}", MsgBean.class));
    }

    @Test
    public void historyShowsPeerTextsAreReportedReadEveryTwoSecondsRecallLeavesANoticeAndReloadReplaces() throws Exception {
        String one = say(peer, me, "one");
        open();
        waitFor(() -> rows().equals(List.of("one")));
        // Marked read once the server took the report.
        BooleanSupplier reported = () -> OIM.getInstance().getMessageManager().getMessageBySMsgId(peer, one).isRead();
        // Checked before the clock moves, showing the report isn't sent as soon as the row shows;
        // idle(2) then lets the two-second timer fire.
        assertFalse(reported.getAsBoolean());
        idle(2);
        waitFor(reported);
        // The open row is read too, so it can be forwarded.
        waitFor(() -> model(0).isRead());
        String sMsgId = say(peer, me, "hi");
        waitFor(() -> rows().equals(List.of("one", "hi")));

        // The recall comes from the peer, so the row turns into the other-party notice built from
        // the display name "Peer" given to start.
        ImRelay.get().recall(peer, sMsgId);

        waitFor(() -> rows().equals(List.of("one", chat.getString(R.string.list_recall_other, "Peer"))));
        // Sent from another device, then the reload notice: the list is replaced in time order, without the notice.
        say(me, peer, "laptop");
        // The notice is sent raw with empty content; the expected list has no row for it and puts
        // "laptop" after "one".
        ImRelay.get().send(peer, me, false, new Gson().fromJson("{clientSeq:'r" + n + "',messageType:100,displayType:4,content:'{}'}", JsonObject.class));
        waitFor(() -> rows().equals(List.of("one", "laptop")));
    }

    @Test
    public void sentTextTurnsSentBlankTextIsRefusedAndFailedTextResendsAfterConfirm() {
        storeFailed();
        open();
        // Input of only spaces is refused with a toast and adds no row; idle(0) lets the toast
        // post before it is read.
        type("   ");
        idle(0);
        assertEquals(chat.getString(R.string.chat_message_toast_empty), ShadowToast.getTextOfLatestToast());

        type("hello");

        waitFor(() -> rows().equals(List.of("lost", "hello")) && model(1).getMsgStatus() == 2);
        // The failed row's status icon starts the resend, which only goes ahead once the popup is
        // confirmed; the resent row then moves below "hello" and reaches status 2 like it.
        holder(0).statusIcon.performClick();
        confirm();
        waitFor(() -> rows().equals(List.of("hello", "lost")) && model(1).getMsgStatus() == 2);
    }

    @Test
    public void copyAndReplyWithTheQuoteBar() {
        String quoted = say(peer, me, "question [sob]");
        open();
        waitFor(() -> rows().size() == 1);
        // The bubble shows the emoji's image; a copy keeps its code.
        assertEquals(1, ((Spanned) ((TextView) holder(0).content.findViewById(R.id.item_message_text_content_tv)).getText())
                .getSpans(0, 14, ImageSpan.class).length);
        entry(0, R.string.chat_message_menu_copy).performClick();
        assertEquals("question [sob]", ClipboardUtils.getText().toString());

        // Reply shows the quote bar; the next send carries the quoted message's server id and
        // hides the bar again.
        entry(0, R.string.chat_message_menu_reply).performClick();
        assertEquals(View.VISIBLE, view(R.id.bottom_quote_layout).getVisibility());
        type("answer");

        waitFor(() -> rows().equals(List.of("question [sob]", "answer")) && model(1).getMsgStatus() == 2);
        assertEquals(quoted, model(1).getQuoteID());
        assertEquals(View.GONE, view(R.id.bottom_quote_layout).getVisibility());
    }

    @Test
    public void deleteForMeAndForEveryoneAfterConfirmAndRecallWithinBootWindow() {
        String forMe = say(peer, me, "a");
        String forAll = say(peer, me, "b");
        open();
        type("mine");
        waitFor(() -> rows().size() == 3 && model(2).getMsgStatus() == 2);
        // The server id of my own text, read once it reaches status 2, is used at the end to check
        // the relay dropped it after recall.
        String mine = model(2).getsMsgId();
        // The first delete leaves the checkbox alone, so only my copy of "a" goes; the second
        // ticks it, so "b" also goes for the peer, as the two messageFor checks show.
        entry(0, R.string.chat_message_menu_delete).performClick();
        confirm();
        waitFor(() -> rows().equals(List.of("b", "mine")));
        entry(0, R.string.chat_message_menu_delete).performClick();
        // Ticks "also delete for everyone".
        ((ViewGroup) view(R.id.popup_content).getParent()).getChildAt(2).performClick();
        confirm();
        waitFor(() -> rows().equals(List.of("mine")));
        assertNull(ImRelay.get().messageFor(forMe, me));
        assertNull(ImRelay.get().messageFor(forAll, peer));
        assertNull(entry(0, R.string.chat_message_menu_recall));
        // Back leaves the menu the failed lookup opened, so the next long-press builds a new one.
        chat.onBackPressed();
        // A recall window of 120000 ms in the boot info puts the just-sent "mine" inside it, so
        // the recall entry now appears.
        SpManager.getInstance().setBootInfo(new Gson().fromJson("{configInfo:{messageRecallTimeMilli:120000}}", BootInfo.class));

        entry(0, R.string.chat_message_menu_recall).performClick();
        confirm();

        waitFor(() -> rows().isEmpty());
        assertNull(ImRelay.get().bean(mine));
    }

    @Test
    public void multiSelectCountsSelectsFromHereWarnsOfUnsupportedForwardsAndDeletes() {
        // Two texts sent as me from elsewhere plus one stored failed text give three rows, the
        // failed one last by its later time.
        say(me, peer, "a");
        say(me, peer, "b");
        storeFailed();
        open();
        waitFor(() -> rows().size() == 3);
        // Multi-select starts with only row 1 counted in all three labels; after idle(0) lets the
        // bar settle, tv_multiple widens the choice to all 3 rows.
        entry(1, R.string.chat_message_menu_multi).performClick();
        assertEquals("Merge forward (1), Forward one by one (1), Delete (1)", labels());
        idle(0);
        view(R.id.tv_multiple).performClick();
        assertEquals("Merge forward (3), Forward one by one (3), Delete (3)", labels());

        // Forwarding one by one first warns in a popup because the selection holds an unsupported
        // row; after confirm the picker starts with action 275 and only the two sent rows' client
        // sequences, so the failed text is left out.
        view(R.id.single_forward_tv).performClick();
        assertEquals(chat.getString(R.string.core_forward_not_supported), text(R.id.popup_content));
        confirm();
        Intent forward = shadowOf(chat).getNextStartedActivity();
        assertEquals(List.of(ContactsSelectActivity.class.getName(), 275, List.of(model(0).getClientSeq(), model(1).getClientSeq())),
                List.of(forward.getComponent().getClassName(), forward.getIntExtra("action", 0), forward.getStringArrayListExtra("msgFpList")));

        // Delete acts on the whole selection of three rows after its own confirm.
        view(R.id.delete_tv).performClick();
        confirm();
        waitFor(() -> rows().isEmpty());
    }

    @Test
    public void backLeavesMultiSelectFirstAndTheDraftIsKeptForReturn() {
        say(peer, me, "x");
        open();
        waitFor(() -> rows().size() == 1);
        ((TextView) view(R.id.bottom_input_edt)).setText("unsent");
        entry(0, R.string.chat_message_menu_multi).performClick();

        // With multi-select on, the first back only leaves it: the screen keeps running and the
        // multi bar hides.
        chat.onBackPressed();
        assertFalse(chat.isFinishing());
        assertEquals(View.GONE, view(R.id.bottom_multi_ll).getVisibility());
        // A device's back calls the screen's finish(); Robolectric's skips that override.
        chat.finish();

        // Reopening the same peer shows the unsent text in the input again.
        open();
        assertEquals("unsent", text(R.id.bottom_input_edt));
    }

    @Test
    public void pullingAtTheTopLoadsTheOlderPage() {
        // With 25 texts and a first page of 20, pulling at the top loads the 5 older ones, putting
        // the oldest, m0, at row 0.
        for (int i = 0; i < 25; i++) {
            say(me, peer, "m" + i);
        }
        open();
        waitFor(() -> chat.messageList.size() == 20);

        ((SmartRefreshLayout) view(R.id.srl_msg)).autoRefresh();
        // Moving the clock two seconds lets the refresh's delayed work run before the size is
        // polled.
        idle(2);

        waitFor(() -> chat.messageList.size() == 25);
        assertEquals("m0", model(0).getMessageTypeBaseModel().getDisplayText());
    }
}
