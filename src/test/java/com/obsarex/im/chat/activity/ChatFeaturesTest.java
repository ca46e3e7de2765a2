/*
 * Runs SingleChatActivity features end to end against the test server: links, pinning,
 * burn-after-reading, translation, stickers and dice, the header remark and network check,
 * favourites, and the file permission. Each test signs in a fresh user who talks to a fresh peer,
 * so state left on the server by other tests does not match. The helpers act as a user would. find
 * locates a visible view by text or content description, and tap waits past the debounce and
 * clicks the nearest clickable ancestor. menu long-presses a message row, while next and toast
 * wait for a started intent or a toast.
 */
package com.obsarex.im.chat.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obsarex.base.activity.NetworkDetectionActivity;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.viewholder.MessageRowHolder;
import com.owen.im.OIM;
import com.owen.im.internal.connect.db.model.MsgBean;
import com.owen.im.utils.MMKVUtil;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.BaseApis;
import stubserver.ImRelay;

/** Links, pins, burn-after-reading, translation, stickers, the header and collect through the one-to-one chat screen and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ChatFeaturesTest {

    /**
     * Both ids take the clock when the instance is built. The "fm" and "fp" prefixes keep them
     * apart even if the two readings were equal.
     */
    private final String me = "fm" + System.nanoTime(), peer = "fp" + System.nanoTime();

    @Before
    public void setUp() {
        startServer();
        signIn(me);
    }

    /**
     * The peer's texts are sent before the screen starts. The wait uses at least the count,
     * because stored messages can add rows. With no texts, it returns as soon as the screen
     * exists.
     */
    private SingleChatActivity open(String... texts) {
        for (String t : texts) {
            // The text is pasted into JSON unescaped, so callers pass texts without quotes or
            // backslashes.
            ImRelay.get().sendAs(peer, me, false, 0, "{\"text\":\"" + t + "\"}");
        }
        Activity h = host();
        SingleChatActivity.start(h, peer, peer, "", null);
        SingleChatActivity a = started(h, SingleChatActivity.class);
        waitFor(() -> a.messageList.size() >= texts.length);
        return a;
    }

    private void store(String fields) {
        // Gson parses this leniently, so unquoted keys and values pass. Every stored bean uses the
        // peer's chat and clientSeq "c", so a test stores at most one.
        OIM.getInstance().store().save(new Gson().fromJson("{chatId:" + peer + ",clientSeq:c," + fields + "}", MsgBean.class));
    }

    /** The topmost shown non-input view with the text or description. */
    private static View find(View v, String text) {
        // A TextView matches on its text and any other view on its content description, with null
        // read as "null". EditTexts are skipped so typed input is never taken for a label.
        View found = v.isShown() && !(v instanceof EditText) && text.equals("" + (v instanceof TextView
                ? ((TextView) v).getText() : v.getContentDescription())) ? v : null;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View in = find(((ViewGroup) v).getChildAt(i), text);
            // A match found in any child replaces the current one, and later children win over
            // earlier ones. The result is the deepest, last-drawn match, which is the one on top.
            found = in != null ? in : found;
        }
        return found;
    }

    private static View shows(Activity a, String text) {
        View[] v = {null};
        // The lambda cannot assign a local variable, so the found view is passed out through a
        // one-element array.
        waitFor(() -> (v[0] = find(a.getWindow().getDecorView(), text)) != null);
        return v[0];
    }

    private static void tap(Activity a, String... texts) {
        for (String text : texts) {
            SystemClock.sleep(1100); // past the click debounce
            View v = shows(a, text);
            // A label inside a clickable row has no listener of its own. Climbing parents reaches
            // the row or button that handles the click.
            while (!v.hasOnClickListeners()) {
                v = (View) v.getParent();
            }
            v.performClick();
        }
    }

    private static MessageRowHolder row(Activity a, int i) {
        RecyclerView list = a.findViewById(R.id.rv_msg_data);
        // A holder exists only for bound rows, so the list is scrolled first and the test waits
        // until the position is laid out.
        list.scrollToPosition(i);
        waitFor(() -> list.findViewHolderForAdapterPosition(i) != null);
        return (MessageRowHolder) list.findViewHolderForAdapterPosition(i);
    }

    private static void menu(Activity a, int i, String... taps) {
        // A long press on the row's content opens the message menu. The given entries are then
        // tapped in order, for example "Pin" then "For me".
        row(a, i).content.performLongClick();
        tap(a, taps);
    }

    private static Intent next(Activity a) {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        // peek waits without taking the intent, and get then removes it, so the next call sees the
        // next started activity.
        return shadowOf(a).getNextStartedActivity();
    }

    private static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void link(Activity a, String name, String url) {
        ((EditText) a.findViewById(R.id.et_name)).setText(name);
        ((EditText) a.findViewById(R.id.et_url)).setText(url);
        // Confirms the link dialog after filling name and URL, then waits until the name appears
        // as a link in the chat.
        tap(a, "OK");
        shows(a, name);
    }

    @Test
    public void links() {
        Activity a = open();
        tap(a, "Add");
        link(a, "Docs", "http://a/d");
        // A second screen on the same chat must show the link too, and tapping it starts an
        // activity whose "url" extra is the saved address.
        Activity b = open();
        tap(b, "Docs");
        assertEquals("http://a/d", next(b).getStringExtra("url"));
        tap(b, "Manage", "Edit");
        link(b, "Docs 2", "http://a/e");
        // "Delete link" opens a confirmation, and "Delete" confirms it. The wait then expects the
        // renamed link to be gone.
        tap(b, "Manage", "Delete link", "Delete");
        waitFor(() -> find(b.getWindow().getDecorView(), "Docs 2") == null);
    }

    @Test
    public void pinnedMessages() {
        SingleChatActivity a = open("hi", "yo");
        // The first pin is "For me". Unpinning it shows a notice that must be dismissed with OK
        // before pinning "For everyone" brings up the pinned bar.
        menu(a, 0, "Pin", "For me");
        menu(a, 0, "Unpin");
        shows(a, "You will no longer see it pinned.");
        tap(a, "OK");
        menu(a, 0, "Pin", "For everyone");
        waitFor(a.findViewById(R.id.ll_chat_msg_top)::isShown);
        ((RecyclerView) a.findViewById(R.id.rv_chat_msg_top)).getChildAt(0).performClick();
        // singleTop: the intent comes back to this screen.
        a.onNewIntent(next(a));
        // Tapping the pinned item jumps to its message, so the adapter marks row 0 to animate.
        assertEquals(0, a.chatListAdapter.pendingAnimPosition);
    }

    @Test
    public void burnAfterReading() {
        // The stored message is dated 2 × 86 400 000 ms, which is 48 hours, back. Turning on
        // deletion after one day must remove it and leave only "new".
        store("content:'{\"text\":\"old\"}',msgTime:" + (System.currentTimeMillis() - 2 * 86400000L));
        SingleChatActivity a = open("new");
        tap(a, "Timer", "Delete after 1 days");
        waitFor(() -> a.scheduleDeleteEnabled && a.messageList.size() == 1);
        tap(a, "Timer", "Turn off");
        waitFor(() -> !a.scheduleDeleteEnabled);
    }

    @Test
    public void translation() {
        SingleChatActivity a = open("a", "b", "c");
        menu(a, 0, "Translate");
        // The first "Translate" with no language set opens TranslateSettingActivity. A default
        // config is then written to MMKV under "TranslateDefaultConfig_" plus the user id, with
        // Japanese as the receive language.
        Activity s = started(a, TranslateSettingActivity.class);
        MMKVUtil.getDefault().edit().putString("TranslateDefaultConfig_" + me,
                "{\"receiveTargetLang\":\"ja\",\"receiveTargetLangName\":\"Japanese\"}").apply();
        // With the default now present, the same menu entry translates row 0 in place, to "[ja]
        // a".
        menu(a, 0, "Translate");
        shows(a, "[ja] a");
        // Picking Spanish in the still-open settings screen changes the chat's receive language,
        // so row 1 then shows "[es] b".
        tap(s, "Spanish");
        menu(a, 1, "Translate");
        shows(a, "[es] b");
        // Turning on send translation switches the chat's translate icon to the green drawable.
        // The check reads the resource it was created from.
        s.findViewById(R.id.sw_send_translate).performClick();
        waitFor(() -> shadowOf(((ImageView) a.findViewById(R.id.bottom_menu_translate_iv)).getDrawable())
                .getCreatedFromResId() == R.drawable.icon_chat_translator_green);
        ((RecyclerView) s.findViewById(R.id.rv_send_language)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the chat takes the new send config
        ((EditText) a.findViewById(R.id.bottom_input_edt)).setText("see you");
        a.findViewById(R.id.bottom_send_iv).performClick();
        // The fourth message must reach status 2, and the relay's stored content must hold "[es]
        // see you". This shows that the third send-language row gives Spanish and that the text
        // was translated before sending.
        waitFor(() -> a.messageList.size() == 4 && a.messageList.get(3).getMsgStatus() == 2);
        assertTrue(ImRelay.get().bean(a.messageList.get(3).getsMsgId()).get("content").getAsString().contains("[es] see you"));
        // With the quota at zero, translating row 2 shows the quota toast and labels the message
        // as failed.
        BaseApis.setTranslateQuota(me, 0);
        menu(a, 2, "Translate");
        toast("Translation quota used up");
        shows(a, "Translation failed");
    }

    @Test
    public void stickers() {
        // A message sent by this user is stored with status 3 and result "9", which is outside 1
        // to 6. After "Resend", the relay must hold a result from 1 to 6, so the value was rolled
        // again.
        store("messageType:21,msgStatus:3,isMeSend:true,content:'{\"gameType\":2,\"result\":\"9\"}'");
        // The peer sends sticker "p2-s1" from package "p2", which becomes row 1 after the stored
        // row 0.
        ImRelay.get().sendAs(peer, me, false, 12, "{\"stickerId\":\"p2-s1\",\"packageId\":\"p2\"}");
        SingleChatActivity a = open();
        menu(a, 1, "Add sticker");
        toast("Added");
        menu(a, 1, "Sticker pack");
        // "Sticker pack" opens StickersPackageActivity, which must show the pack name "Dogs".
        shows(started(a, StickersPackageActivity.class), "Dogs");
        // Tapping row 0's status icon offers "Resend" for the failed message.
        row(a, 0).statusIcon.performClick();
        tap(a, "Resend");
        waitFor(() -> a.messageList.size() == 2 && a.messageList.get(1).getMsgStatus() == 2);
        assertTrue(ImRelay.get().bean(a.messageList.get(1).getsMsgId()).get("content").getAsString()
                .matches(".*\"result\":\"[1-6]\".*"));
        // The panel's dice: a new result, sent and shown once rolled.
        tap(a, "Emoji", "Games");
        // The first child of R.id.vp is used as the RecyclerView of panel pages, and position 2 is
        // the page that holds the dice.
        RecyclerView pages = (RecyclerView) ((ViewGroup) a.findViewById(R.id.vp)).getChildAt(0);
        waitFor(() -> pages.findViewHolderForAdapterPosition(2) != null);
        ((ViewGroup) ((ViewGroup) pages.findViewHolderForAdapterPosition(2).itemView).getChildAt(0)).getChildAt(1).performClick();
        waitFor(() -> a.messageList.size() == 3 && a.messageList.get(2).getMsgStatus() == 2);
        // The digit from the relay's content becomes "🎲 n", the text the row must show once the
        // roll has settled.
        String dice = ImRelay.get().bean(a.messageList.get(2).getsMsgId()).get("content").getAsString()
                .replaceAll(".*\"result\":\"([1-6])\".*", "🎲 $1");
        a.findViewById(R.id.bottom_emoji_iv).performClick(); // the list gets its room back
        // Layout runs after the panel closes. The 3-second idle after the row lookup lets the roll
        // finish before its text is compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView game = row(a, 2).content.findViewById(R.id.item_message_text_content_tv);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(dice, game.getText().toString());
        // From the emoji panel, "Search stickers" then "Mall" must start StickersMallActivity.
        tap(a, "Emoji", "Search stickers", "Mall");
        assertEquals(StickersMallActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void headerTakesTheContactRemarkAndChecksTheNetwork() {
        SingleChatActivity a = open("hi");
        row(a, 0).avatarView.performClick();
        // The avatar opens the contact screen. Its result's "nickOrRemark" extra becomes the chat
        // title.
        shadowOf(a).receiveResult(next(a), Activity.RESULT_OK, new Intent().putExtra("nickOrRemark", "Erin (design team)"));
        assertEquals("Erin (design team)", ((TextView) a.findViewById(R.id.tv_nickname)).getText().toString());
        a.findViewById(R.id.bt_network_detection).performClick();
        ViewGroup checks = started(a, NetworkDetectionActivity.class).findViewById(R.id.network_detection_list);
        // The network check screen fills its list, and the first row must come to contain
        // "reachable".
        waitFor(() -> ((TextView) checks.getChildAt(0)).getText().toString().contains("reachable"));
    }

    @Test
    public void collect() {
        SingleChatActivity a = open("hi");
        menu(a, 0, "Favourite");
        toast("Added to favourites");
        // The first "File" tap is refused with a toast. After UPFILE is granted, the same tap
        // starts FileSelectorActivity, so the authority is checked at each tap.
        tap(a, "File");
        toast("No permission");
        BaseApis.grantAuthority(me, "UPFILE");
        tap(a, "File");
        assertEquals(FileSelectorActivity.class.getName(), next(a).getComponent().getClassName());
    }
}
