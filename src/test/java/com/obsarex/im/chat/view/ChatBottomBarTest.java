/*
 * Mounts a ChatBottomBar under a RecyclerView in a vertical LinearLayout and drives it with taps,
 * typing and touch events. Its listeners are dynamic proxies from recorder, so every callback
 * lands in calls as the method name followed by its arguments, and the tests compare that list.
 * idle advances the main looper's clock for timed work such as recording. item waits until a
 * RecyclerView row has a holder before returning its view.
 */
package com.obsarex.im.chat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.XPopup;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.adapter.StickerGridAdapter;
import com.obsarex.im.chat.bean.StickersBean;
import com.obsarex.im.chat.pop.MessageStickersSearchPopup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ChatBottomBarTest {

    /** The calls on recorder(...) listeners: each method name, then its arguments. */
    private final List<Object> calls = new ArrayList<>();
    private AppCompatActivity activity;
    private ChatBottomBar bar;

    @Before
    public void setUp() {
        TestSupport.startServer();
        String uid = "bar-" + System.nanoTime();
        TestSupport.signIn(uid);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new StickerGridAdapter(new ArrayList<>()));
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 lets the list take the height left above the bar.
        root.addView(list, new LinearLayout.LayoutParams(-1, 0, 1));
        bar = new ChatBottomBar(activity, null);
        root.addView(bar);
        activity.setContentView(root);
        bar.setRecyclerView(list).setContentView(list);
        bar.setCallback(recorder(ChatBottomBar.ChatBottomBarCallback.class));
        // Runs pending main-looper tasks so the bar finishes setting up before each test.
        idle(0);
    }

    @Test
    public void sendsTextWithMentionsAndClearsInput() {
        EditText input = bar.getInput();
        input.requestFocus();
        input.append("hi ");
        input.append("@");
        // Typing "@" fires onMentionTriggered before the send. "hi " is 3 characters, so the
        // mention's start is 3.
        bar.insertAtUser("u2", "Bob", false);
        input.append("see you");

        bar.sendView.performClick();

        assertEquals(List.of("onMentionTriggered", "onSendMessage", "hi @Bob see you",
                List.of(Map.of("start", 3, "id", "u2", "name", "Bob"))), calls);
        assertEquals("", input.getText().toString());
    }

    @Test
    public void emojiTapInsertsTextAtCursorAsImage() {
        EditText input = bar.getInput();
        input.setText("ab");
        // With the cursor between a and b, the first quick emoji inserts "[joy]" at index 1,
        // spanning 1 to 6 under one ImageSpan.
        input.setSelection(1);

        item(bar.quickEmojiRecyclerView, 0).performClick();

        assertEquals("a[joy]b", input.getText().toString());
        assertEquals(1, input.getText().getSpans(1, 6, ImageSpan.class).length);
    }

    @Test
    public void quoteShowsWithEmojiImageAndDeleteClearsIt() {
        bar.showQuote("Ann", "look [sob]");
        assertEquals(View.VISIBLE, bar.quoteLayout.getVisibility());
        // The emoji code in the quote text is shown through exactly one ImageSpan.
        assertEquals(1, ((Spanned) bar.quoteContentView.getText()).getSpans(0, 12, ImageSpan.class).length);

        bar.quoteDeleteView.performClick();

        assertEquals(View.GONE, bar.quoteLayout.getVisibility());
        assertEquals("", bar.quoteContentView.getText().toString());
        assertEquals(List.of("onQuoteCleared"), calls);
    }

    @Test
    public void stickerTapOnPanelPageReachesCallback() {
        bar.emojiMenuView.performClick();
        // The user's sticker package comes from the server after the emoji, collected and game pages.
        TestSupport.waitFor(() -> bar.emojiPackages.size() == 4);
        // Index 3 is the fourth page, the user's sticker package.
        bar.emojiViewPager.setCurrentItem(3, false);
        // The pager's first child is its inner RecyclerView of pages; each page's root is a
        // FrameLayout holding the sticker grid.
        RecyclerView pages = (RecyclerView) bar.emojiViewPager.getChildAt(0);
        RecyclerView grid = (RecyclerView) ((FrameLayout) item(pages, 3)).getChildAt(0);

        item(grid, 0).performClick();

        assertEquals("onStickerSelected", calls.get(0));
        assertEquals("cat happy", ((StickersBean) calls.get(1)).getName());
    }

    @Test
    public void finishedRecordingReachesCallbackWithItsFile() {
        openAudioPanel();
        View button = bar.audioRecorderButton;

        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // After 2.5 seconds of looper time, the length shows whole seconds: 00:02.
        idle(2500);
        assertEquals("• 00:02", bar.voiceLengthView.getText().toString());
        // Releasing the button ends the recording, reports a file under the cache's voice folder,
        // and resets the tips text.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));

        assertEquals("onAudioRecorded", calls.get(0));
        assertTrue(((String) calls.get(1)).startsWith(activity.getCacheDir() + "/voice/"));
        assertEquals(activity.getString(R.string.audio_press_tips), bar.tipsView.getText().toString());
    }

    @Test
    public void hideInputPanelClosesEveryPanelWithoutKeyboard() {
        openAudioPanel();
        assertFalse(bar.isPanelCollapsed());
        // hideInputPanel collapses the audio panel, and then the emoji panel opened next, without
        // showing the keyboard.
        bar.hideInputPanel();
        assertTrue(bar.isPanelCollapsed());

        bar.emojiMenuView.performClick();
        idle(0);
        assertFalse(bar.isPanelCollapsed());
        bar.hideInputPanel();
        idle(0);

        assertTrue(bar.isPanelCollapsed());
        assertFalse(shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
    }

    @Test
    public void searchPopupSendsPickedSticker() {
        MessageStickersSearchPopup popup = new MessageStickersSearchPopup(activity, "u1", "c1",
                recorder(MessageStickersSearchPopup.OnActionListener.class));
        new XPopup.Builder(activity).asCustom(popup).show();
        EditText search = popup.findViewById(R.id.et_stickers_search);
        search.setText("dog");
        // The search editor action starts the query; the test waits for exactly two results and
        // picks the second.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = popup.findViewById(R.id.rv_stickers_search);
        TestSupport.waitFor(() -> results.getChildCount() == 2);

        item(results, 1).performClick();

        assertEquals("onSend", calls.get(0));
        assertEquals("dog sleep", ((StickersBean) calls.get(1)).getName());
        assertFalse(popup.isShow());
    }

    private void openAudioPanel() {
        // Microphone permission is granted before the audio button is tapped.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        bar.sendAudioView.performClick();
        idle(300);
    }

    private <T> T recorder(Class<T> type) {
        // The handler returns null for every call, so only listener methods that return void or an
        // object type can be recorded; a primitive return type would throw NullPointerException on
        // unboxing.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.add(method.getName());
            // args is null for methods with no parameters.
            calls.addAll(args == null ? List.of() : Arrays.asList(args));
            return null;
        }));
    }

    private static void idle(long millis) {
        // idleFor runs every task due within the given time and moves the looper clock forward by
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The laid-out row at position of a list. */
    private static View item(RecyclerView list, int position) {
        // Rows may be bound only after data arrives asynchronously, so the holder is polled for
        // first.
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
