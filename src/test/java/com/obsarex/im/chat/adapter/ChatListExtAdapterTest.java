/*
 * Drives ChatListExtAdapter inside a real RecyclerView under Robolectric, with a user signed in
 * through TestSupport. Each test appends MessageModel rows with add, which also notifies the
 * adapter. showRow then scrolls, runs the main looper and lays the list out at 480x800 so that the
 * row's holder exists. The action, long-click and game callbacks set in setUp all append to the
 * calls list, and the tests compare that list with expected strings.
 */
package com.obsarex.im.chat.adapter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.viewholder.BaseMessageHolder;
import com.obsarex.im.chat.viewholder.MessageRowHolder;
import com.obsarex.jimsdk.jetim.model.MessageModel;
import com.obsarex.jimsdk.jetim.model.content.chat.*;
import com.obsarex.jimsdk.jetim.model.content.custom.MsgSystemContent;
import com.obsarex.jimsdk.jetim.utils.OIMMsgBeanConverterUtils;
import com.owen.im.OIM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ChatListExtAdapterTest {

    /**
     * The nanoTime suffix gives each test instance its own user, which also serves as the chat id
     * and as the prefix of every client sequence built in add.
     */
    private final String uid = "list-" + System.nanoTime();
    private final List<MessageModel> messages = new ArrayList<>();
    private final List<Object> calls = new ArrayList<>();
    private ChatListExtAdapter adapter;
    private RecyclerView list;

    @Before
    public void setUp() {
        TestSupport.startServer();
        TestSupport.signIn(uid);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        adapter = new ChatListExtAdapter(messages, uid, false);
        adapter.setChatName("Peer");
        adapter.setActionCallback(new BaseMessageHolder.OnMsgActionCallback() {
            public void onAction(int row, int type, int menu, boolean select, String value) {
                // Records position:type:menu, so a tap on a file row (type 5) at position 0 gives
                // "0:5:0".
                calls.add(row + ":" + type + ":" + menu);
            }

            public void onRetry(MessageModel message) {
            }
        });
        adapter.setLongClickCallback(new BaseMessageHolder.OnLongClickCallback() {
            public void onContentLongClick(int type, View content, int row, BaseMessageHolder holder) {
                // The last part is true only when the holder passed in is the one the list shows
                // at that row.
                calls.add(type + ":" + row + ":" + (holder == list.findViewHolderForAdapterPosition(row)));
            }

            public void onAvatarLongClick(View content, int pos) {
            }
        });
        // Records the client sequence of each game message that reports itself; the first test
        // expects one entry per game-sticker row.
        adapter.setOnGameMsgListener((clientSeq, message) -> calls.add(clientSeq));
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
    }

    @Test
    public void eachKindShowsItsContentOnTheSendersSide() {
        // The question is saved to the store with sMsgId set to uid, so rows whose quote id is uid
        // can look it up; messages is then cleared so the question is not shown as a row.
        MessageModel question = add(0, false, MsgTextContent.class, "{text:'the question'}");
        question.setsMsgId(uid);
        OIM.getInstance().store().save(OIMMsgBeanConverterUtils.toMsgBean(question));
        messages.clear();
        // type, content, text shown (null: an image); a quote (the 2nd) quotes the question
        Object[][] kinds = {{0, MsgTextContent.class, "{text:'hi'}", "hi"}, {0, MsgTextContent.class, "{text:'yes'}", "the question"},
                {1, MsgImageContent.class, "{width:400,height:200}", null}, {2, MsgVideoContent.class, "{duration:65}", "▶ 1:05"},
                {4, MsgVoiceContent.class, "{duration:3}", "▶ 3\""}, {5, MsgFileContent.class, "{fileName:'a.pdf',fileSize:9}", "a.pdf\nPDF"},
                {12, MsgStickersContent.class, "{}", null}, {21, MsgGameStickersContent.class, "{gameType:2}", "🎲"},
                {8, MsgRecallContent.class, "{}", "ecalled a message"}, {100, MsgSystemContent.class, "{text:'Renamed'}", "Renamed"},
                {6, MsgBaseContent.class, "{}", "[Unsupported message]"}};
        // There are 22 rows, two per kind: i / 2 picks the kind and odd i is sent by me. For
        // example, i = 5 is the video kind sent by me, and only rows 2 and 3 (kind 1) carry the
        // quote id.
        for (int i = 0; i < 22; i++) {
            Object[] kind = kinds[i / 2];
            add((int) kind[0], i % 2 == 1, (Class<?>) kind[1], (String) kind[2]).setQuoteID(i / 2 == 1 ? uid : null);
        }

        for (int i = 0; i < 22; i++) {
            MessageRowHolder row = showRow(i);
            String text = (String) kinds[i / 2][3];
            // A null expected text means the image view must hold a drawable; otherwise the text
            // must appear somewhere in the row's concatenated TextViews.
            assertTrue(i + texts(row.content), text == null ? ((ImageView) row.content.findViewById(R.id.iv_image)).getDrawable() != null
                    : texts(row.content).contains(text));
            int[] at = new int[2];
            row.content.getLocationInWindow(at);
            // right is the gap between the content's right edge and the list's right edge, to be
            // compared with the left gap in at[0].
            int right = list.getWidth() - at[0] - row.content.getWidth();
            // Rows without a row view must be centred to within 1 px; other rows sent by me (odd
            // i) must sit nearer the right edge.
            assertTrue(i + " side", row.row == null ? Math.abs(at[0] - right) <= 1 : (i % 2 == 1) == right < at[0]);
        }
        assertEquals(2, calls.size()); // the two game stickers start their roll
    }

    @Test
    public void tapOnFileVoiceOrImageReportsItsType() {
        add(5, false, MsgFileContent.class, "{fileName:'a.zip'}");
        add(4, true, MsgVoiceContent.class, "{}");
        add(1, false, MsgImageContent.class, "{}");

        for (int i = 0; i < 3; i++) {
            showRow(i).content.performClick();
        }

        // Each entry is position:type:0, in tap order.
        assertEquals(List.of("0:5:0", "1:4:0", "2:1:0"), calls);
    }

    @Test
    public void longPressReportsTypeAndRow() {
        add(0, true, MsgTextContent.class, "{text:'first'}");
        add(1, false, MsgImageContent.class, "{}");

        // performLongClick returns true only if a listener consumed the press.
        assertTrue(showRow(1).content.performLongClick());

        assertEquals(List.of("1:1:true"), calls);
    }

    @Test
    public void multiSelectStopsAtAHundredWithToast() {
        for (int i = 0; i < 101; i++) {
            add(0, i % 2 == 0, MsgTextContent.class, "{text:'m'}");
        }
        // One message is selected through the adapter and 99 more (subList 1..99) are added
        // straight to the selection, giving exactly 100 without any clicks.
        adapter.selectSingleMessage(0);
        adapter.getSelectedMessages().addAll(messages.subList(1, 100));
        MessageRowHolder last = showRow(100);
        // Row 99 shows as checked, so binding reads the selection list.
        assertTrue(((MessageRowHolder) list.findViewHolderForAdapterPosition(99)).checkBox.isChecked());

        // Clicking the 101st row must be refused; the looper is idled so the toast is posted
        // before it is read.
        last.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("You can select up to 100 messages", ShadowToast.getTextOfLatestToast());
        assertFalse(last.checkBox.isChecked());
        assertEquals(100, adapter.getSelectedMessages().size());
    }

    @Test
    public void updateSendStatusMarksTheRowReadWithItsCounts() {
        add(0, false, MsgTextContent.class, "{text:'before'}");
        MessageModel mine = add(0, true, MsgTextContent.class, "{text:'to the group'}");
        mine.setChatType(1);
        showRow(1);

        // Marks my message, found by its client sequence, as read by 2 of 5.
        adapter.updateSendStatus(mine.getClientSeq(), 2, 5);
        // showRow is called again so the row is rebound after the update.
        MessageRowHolder row = showRow(1);

        assertEquals("true 2/5", mine.isRead() + " " + mine.getSendReadCount() + "/" + mine.getSendTotalCount());
        assertTrue(row.statusIcon.isShown() && row.statusIcon.getDrawable() instanceof BitmapDrawable);
    }

    private MessageRowHolder showRow(int position) {
        // findViewHolderForAdapterPosition only returns holders for laid-out rows, so the scroll
        // is followed by an idle and an explicit measure and layout.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return (MessageRowHolder) list.findViewHolderForAdapterPosition(position);
    }

    private MessageModel add(int type, boolean me, Class<?> content, String json) {
        MessageModel message = new MessageModel();
        // The nanoTime suffix keeps each message's client sequence distinct, which
        // updateSendStatus relies on to find its row.
        message.setClientSeq(uid + "-" + System.nanoTime());
        message.setChatId(uid);
        message.setMessageType(type);
        message.setMeSend(me);
        // The test JSON uses single-quoted keys and strings, which Gson's fromJson accepts.
        message.setMessageTypeBaseModel((MsgBaseContent) GsonUtils.fromJson(json, content));
        message.setMsgTime(System.currentTimeMillis());
        messages.add(message);
        adapter.notifyDataSetChanged();
        return message;
    }

    /**
     * Concatenates the text of every TextView depth-first with no separator, so an expected string
     * may run across neighbouring views.
     */
    private static String texts(View view) {
        StringBuilder all = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
