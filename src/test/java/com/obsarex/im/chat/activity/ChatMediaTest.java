/*
 * Tests media in the chat screens against the test server. Picked images, a video, a recording and
 * documents must each be uploaded and sent with the server holding a file of the right size. Taps
 * on voice, image and file rows play, preview or open details, and a vanished file offers
 * re-upload. Chats can open at a given message, the group "@" picker inserts a name, and the
 * file-helper screen opens its list and contact detail. Robolectric shadows supply a video frame,
 * a clip length and the clock. Ids carry nanoTime, so server state from other tests does not
 * match.
 */
package com.obsarex.im.chat.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.*;

import androidx.activity.result.ActivityResult;
import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.obsarex.base.audio.VoicePlayer;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.view.ChatBottomBar;
import com.obsarex.im.chat.viewholder.MessageRowHolder;
import com.obsarex.jimsdk.jetim.utils.OIMMsgBeanConverterUtils;
import com.owen.im.OIM;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;

import stubserver.*;

/** Sending and opening media, files and voice from the chat screens, on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {

    private final String n = String.valueOf(System.nanoTime());
    private final String me = "me" + n;
    private final String peer = "peer" + n;
    /**
     * Every chat is started from this one host activity, and started(host, ...) picks up the
     * screen it launched.
     */
    private final Activity host = host();

    @Before
    public void setUp() {
        startServer();
        signIn(me);
        // The picker ignores an open within 600 ms of the last by SystemClock, near 0 here.
        ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis()));
    }

    private SingleChatActivity single() {
        // Opens a one-to-one chat with the peer titled "P" and returns the started screen.
        SingleChatActivity.start(host, peer, "P", "", null);
        return started(host, SingleChatActivity.class);
    }

    /**
     * Writes size zero bytes into the files directory and returns the path. The sizes come back
     * later as the lengths the server stored.
     */
    private String file(String name, int size) throws Exception {
        File f = new File(host.getFilesDir(), name);
        Files.write(f.toPath(), new byte[size]);
        return f.getPath();
    }

    private static Intent next(Activity a) {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static MessageRowHolder row(BaseChatActivity chat, int position) {
        RecyclerView list = chat.findViewById(R.id.rv_msg_data);
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return (MessageRowHolder) list.findViewHolderForAdapterPosition(position);
    }

    private static TextView popupRow(Activity a) {
        // Waits until the popup list has at least one row, then returns the first, which the tests
        // expect to be a TextView.
        waitFor(() -> a.findViewById(android.R.id.list) != null && ((LinearLayout) a.findViewById(android.R.id.list)).getChildCount() > 0);
        return (TextView) ((LinearLayout) a.findViewById(android.R.id.list)).getChildAt(0);
    }

    @Test
    public void pickedMediaFileAndRecordingAreUploadedThenSent() throws Exception {
        // Both authorities are granted up front, so the image and file menus both proceed instead
        // of refusing.
        BaseApis.grantAuthority(me, "UPIMAGEVIDEOFILE");
        BaseApis.grantAuthority(me, "UPFILE");
        SingleChatActivity chat = single();
        ChatBottomBar bar = chat.findViewById(R.id.chat_bottom_bar);
        String video = file("v.mp4", 300);
        // The host's part: the video's first frame.
        ShadowMediaMetadataRetriever.addFrame(video, 0, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));

        bar.imageMenuView.performClick();
        // The picker's intent is consumed, and its result is fed straight into the selector
        // config's onResultCallListener rather than returned as an activity result.
        next(chat);
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(new ArrayList<>(List.of(
                LocalMedia.generateLocalMedia(file("a.png", 100), "image/png"),
                LocalMedia.generateLocalMedia(file("big.jpg", 20971521), "image/jpeg"),
                LocalMedia.generateLocalMedia(video, "video/mp4"))));
        // The recording is handed in through the bottom bar's callback, as the recorder would.
        bar.callback.onAudioRecorded(file("r.m4a", 50));
        bar.fileMenuView.performClick();
        // The file picker's answer arrives as an activity result carrying the paths under
        // "pathList".
        shadowOf(chat).receiveResult(next(chat), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("pathList", new ArrayList<>(List.of(file("d.pdf", 70)))));

        // Sent, each with the server's copy of its file: type and stored size.
        waitFor(() -> chat.messageList.size() == 5 && chat.messageList.stream().allMatch(m -> m.getMsgStatus() == 2));
        // The strings are sorted as text, so "5 20971521" comes before "5 70". Each message's
        // stored file is looked up by its content id.
        assertEquals(List.of("1 100", "2 300", "4 50", "5 20971521", "5 70"), chat.messageList.stream().map(m -> m.getMessageType()
                + " " + FileStore.get(m.getMessageTypeBaseModel().getContentId()).length).sorted().toList());
    }

    @Test
    public void tapsPlayVoiceOpenPreviewAndFileDetailOrReUpload() {
        // The key FileStore returns serves as the voice message's url and as the data source the
        // player is told lasts 500 ms.
        String voice = FileStore.put("v.m4a", new byte[8]);
        // The host's part: the player knows the clip (half a second).
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(500, 0));
        // The first character of each string is the message type digit, and the rest is the body.
        // This gives images at rows 0 and 1, the voice clip at row 2 and the file at row 3.
        for (String json : List.of("1{url:'1.png'}", "1{url:'2.png'}", "4{url:'" + voice + "'}", "5{fileName:'f'}")) {
            ImRelay.get().sendAs(peer, me, false, json.charAt(0) - '0', json.substring(1));
        }
        SingleChatActivity chat = single();
        waitFor(() -> chat.messageList.size() == 4);

        row(chat, 2).content.performClick();
        waitFor(() -> VoicePlayer.getInstance().isPlaying());
        // Playback must go through the speaker, checked on the AudioManager.
        assertTrue(chat.getSystemService(AudioManager.class).isSpeakerphoneOn());
        // Running the clock 600 ms passes the 500 ms clip. The message's stored content must then
        // gain "listened":true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        String seq = chat.messageList.get(2).getClientSeq();
        waitFor(() -> OIM.getInstance().getMessageManager().findMessage(peer, seq).getContent().contains("\"listened\":true"));

        row(chat, 0).content.performClick();
        // The first image opens the preview at position 0, passed under the picture library's
        // position extra.
        assertEquals(0, next(chat).getIntExtra("com.luck.picture.lib.current_preview_position", -1));
        row(chat, 3).content.performClick();
        // A file row opens its detail screen with the message's clientSeq as "msgFp".
        assertEquals(chat.messageList.get(3).getClientSeq(), next(chat).getStringExtra("msgFp"));

        // A picked file gone before its upload fails.
        chat.onFilePicked(new ActivityResult(Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("pathList", new ArrayList<>(List.of("/gone")))));
        // The picked path does not exist, so a fifth message appears and ends in status 3 instead
        // of being sent.
        waitFor(() -> chat.messageList.size() == 5 && chat.messageList.get(4).getMsgStatus() == 3);
        row(chat, 4).content.performClick();
        // Tapping the failed file offers the re-upload string as the first popup row.
        assertEquals(chat.getString(R.string.screens_reupload), popupRow(chat).getText().toString());
    }

    /** Opens the chat at the first of 30 texts from the peer; runs the clock until its row shows. */
    private SingleChatActivity openAtFirst(Class<? extends SingleChatActivity> screen, String chatId) {
        // In a group the texts go to the group id, and otherwise they go to this user. The chat id
        // passed in must match, since messages are then looked up under it.
        boolean group = screen == GroupChatActivity.class;
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            ids.add(ImRelay.get().sendAs(peer, group ? chatId : me, group, 0, "{text:'m" + i + "'}"));
        }
        var messages = OIM.getInstance().getMessageManager();
        // Waits until the 30th message is stored under the chat, then converts the first one into
        // the model the screen is told to open at.
        waitFor(() -> messages.getMessageBySMsgId(chatId, ids.get(29)) != null);
        var first = OIMMsgBeanConverterUtils.toMessageModel(messages.getMessageBySMsgId(chatId, ids.get(0)));
        if (group) {
            GroupChatActivity.start(host, chatId, "G", "", first);
        } else {
            SingleChatActivity.start(host, chatId, "P", "", first);
        }
        SingleChatActivity chat = started(host, screen);
        RecyclerView list = chat.findViewById(R.id.rv_msg_data);
        waitFor(() -> {
            // Each poll runs the main looper 100 ms, so loading and scrolling can move on until
            // the jump target has a bound row.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            int at = chat.chatListAdapter.getMessagePosition(first);
            return at >= 0 && list.findViewHolderForAdapterPosition(at) != null;
        });
        return chat;
    }

    @Test
    public void singleAndGroupOpenAtJumpMessageAndGroupAtInsertsPick() {
        openAtFirst(SingleChatActivity.class, peer);
        // The group holds this user and the peer. The peer's name "Pat" is what the @ picker
        // lists.
        ImRelay.get().setGroupMembers("g" + n, me, peer);
        BaseApis.putUser(peer, "Pat", null);
        SingleChatActivity chat = openAtFirst(GroupChatActivity.class, "g" + n);

        EditText input = ((ChatBottomBar) chat.findViewById(R.id.chat_bottom_bar)).getInput();
        input.append("hi ");
        // Typing "@" opens the member popup. Picking its first row inserts "@Pat " after "hi ",
        // which gives "hi @Pat ".
        input.append("@");
        popupRow(chat).performClick();
        assertEquals("hi @Pat ", input.getText().toString());
    }

    @Test
    public void fileHelperOpensCollectListAndContactDetailWhoseResultComesBack() {
        // A type 6 message with an empty body is sent into the helper chat, so it has one row to
        // tap.
        ImRelay.get().sendAs(me, "h" + n, false, 6, "{}");
        FileHelperChatActivity.start(host, "h" + n, "Helper", "");
        FileHelperChatActivity chat = started(host, FileHelperChatActivity.class);
        waitFor(() -> chat.messageList.size() == 1);

        ((ChatBottomBar) chat.findViewById(R.id.chat_bottom_bar)).collectMenuView.performClick();
        // The collect menu starts the list screen, checked by class name as a string.
        assertEquals("com.obsarex.im.mine.activity.CollectListActivity", next(chat).getComponent().getClassName());
        row(chat, 0).content.performClick();
        Intent detail = next(chat);
        // Tapping the row opens a detail screen for this user's own id.
        assertEquals(me, detail.getStringExtra("userId"));

        // The detail screen's result updates both the title and the chat's avatar field from its
        // "nickOrRemark" and "avatar" extras.
        shadowOf(chat).receiveResult(detail, Activity.RESULT_OK, new Intent().putExtra("avatar", "a.png").putExtra("nickOrRemark", "Notes"));
        assertEquals("Notes", ((TextView) chat.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals("a.png", chat.chatAvatar);
    }
}
