/*
 * Tests the file message detail screen, fed a file message the peer sends through the relay while
 * the file body sits in the stub file store. received() waits for the client sequence the receive
 * listener reports and opens the screen with chatId and msgFp extras, which open() also takes
 * directly for the missing cases. The download test XOR-encrypts the body before storing it under
 * the cipher suffix, so the screen must download, decrypt and drop the suffix before its bytes
 * match.
 */
package com.obsarex.im.chat.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.DownloadSupport.tap;
import static testsupport.DownloadSupport.text;
import static testsupport.TestSupport.waitFor;

import android.content.Intent;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.config.BaseTaskConfig;
import com.google.gson.JsonObject;
import com.obsarex.im.chat.R;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgBaseContent;
import com.obsarex.jimsdk.utils.XORCipherUtil;
import com.owen.im.OIM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import stubserver.FileStore;
import stubserver.ImRelay;
import testsupport.DownloadSupport;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class FileDetailActivityTest {

    private final String me = "fdme" + System.nanoTime();
    private final String peer = "fdpeer" + System.nanoTime();

    @Before
    public void setUp() {
        TestSupport.startServer();
        DownloadSupport.prepare();
        OIM.getInstance().login(me, "Me");
    }

    /** The screen of a file message that peer sends; the file store holds it as storedName. */
    private FileDetailActivity received(String fileName, String storedName, byte[] bytes) {
        List<String> seqs = new ArrayList<>();
        // The listener records each arriving message's client sequence, and the screen is opened
        // for the first one.
        OIM.getInstance().getMessageManager().addReceiveListener(peer, (m, chat) -> seqs.add(m.getClientSeq()));
        String url = FileStore.put(storedName, bytes);
        JsonObject content = new JsonObject();
        content.addProperty("url", url);
        content.addProperty("contentId", url.split("/")[4]);
        content.addProperty("fileName", fileName);
        content.addProperty("fileSize", bytes.length);
        // Sent with 5 where the chat tests pass 0 for texts, and with the file's url, name and
        // size as content.
        ImRelay.get().sendAs(peer, me, false, 5, content.toString());
        waitFor(() -> !seqs.isEmpty());
        return open(peer, seqs.get(0));
    }

    private FileDetailActivity open(String chatId, String msgFp) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileDetailActivity.class)
                .putExtra("chatId", chatId).putExtra("msgFp", msgFp);
        return Robolectric.buildActivity(FileDetailActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheFileAndForwardsItFromTheMenu() {
        FileDetailActivity activity = received("report.pdf", "report.pdf", new byte[2048]);
        assertEquals("report.pdf", text(activity, R.id.tv_file_name));
        // 2048 bytes over 1024 gives 2.00, so the label reads Size: 2.00KB; the extension is shown
        // upper-cased.
        assertEquals("Size: 2.00KB", text(activity, R.id.tv_file_size));
        assertEquals("PDF", text(activity, R.id.tv_file_extension));
        assertEquals(R.drawable.ic_file_document,
                shadowOf(activity.findViewById(R.id.iv_thumb_file).getBackground()).getCreatedFromResId());

        // The header's right icon opens a menu whose forward item starts the contact picker with
        // action 274 and this message's fingerprint.
        tap(activity, R.id.header_right_icon_iv);
        activity.findViewById(R.id.pop_file_forward).performClick();
        Intent forward = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactsSelectActivity.class.getName(), forward.getComponent().getClassName());
        assertEquals(274, forward.getIntExtra("action", 0));
        assertEquals(activity.msgFingerprint, forward.getStringExtra("msgFp"));
    }

    @Test
    public void downloadsPausesResumesDecryptsAndOpensTheFile() throws Exception {
        byte[] plain = new byte[300 * 1024];
        new Random(1).nextBytes(plain);
        byte[] encrypted = plain.clone();
        for (int i = 0; i < encrypted.length; i++) {
            // Each byte is XORed with the key byte at its index modulo the key length, so
            // decrypting with the same key gives plain back.
            encrypted[i] ^= XORCipherUtil.KEY[i % XORCipherUtil.KEY.length];
        }
        FileDetailActivity activity = received("secret.txt", "secret.txt" + XORCipherUtil.SUFFIX, encrypted);
        // A low max speed and short update interval keep the 300 KB download slow enough to pause
        // part way and to report progress often.
        BaseTaskConfig config = Aria.get(activity).getDownloadConfig().setMaxSpeed(100).setUpdateInterval(200);

        // Three taps in turn: the first starts and waits for a progress label whose first digit is
        // 1 to 9, the second pauses until Continue, the third resumes until Open.
        for (String label : new String[] {"Downloading [1-9].*", "Continue", "Open"}) {
            Thread.sleep(500); // a stopped Aria thread may still write its last buffer
            tap(activity, R.id.bt_download);
            waitFor(() -> text(activity, R.id.tv_download_progress).matches(label));
        }
        // Puts the throttle back once the file is fully downloaded.
        config.setMaxSpeed(0).setUpdateInterval(1000);
        MsgBaseContent content = activity.messageModel.getMessageTypeBaseModel();
        // The local path loses the suffix only after decryption, so the bytes are read once that
        // has happened.
        waitFor(() -> !content.getLocalPath().endsWith(XORCipherUtil.SUFFIX));
        File file = new File(content.getLocalPath());
        assertArrayEquals(plain, Files.readAllBytes(file.toPath()));
        tap(activity, R.id.bt_download);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The viewer URI is the file provider authority, the files root, and the file's path
        // relative to the files directory.
        assertEquals("content://com.obsarex.im.chat.fileprovider/files"
                + file.getPath().substring(activity.getFilesDir().getPath().length()), opened.getData().toString());
    }

    @Test
    public void missingChatIdOrMessageToastsAndCloses() {
        // A null chatId closes the screen; an unknown message closes it with a toast.
        assertTrue(open(null, "x").isFinishing());
        assertTrue(open(peer, "no-such-message").isFinishing());
        assertEquals("Message not found", ShadowToast.getTextOfLatestToast());
    }
}
