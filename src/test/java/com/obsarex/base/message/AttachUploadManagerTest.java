/*
 * Drives AttachUploadManager's upload of a file message against the server started by TestSupport.
 * The PreprocessingCallback it is given records either the uploaded MsgBean or the failure. A
 * listener registered for chat "chat-up" in setUp turns each report into a "status:progress"
 * string, so the order of reports can be asserted. The success test writes a 200 KiB file and
 * checks the bytes the server stored, the media URL built from the content id and file name, and
 * the reported sequence. The failure test passes a path that does not exist.
 */
package com.obsarex.base.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.obsarex.jimsdk.jetim.model.MessageModel;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgFileContent;
import com.owen.im.internal.connect.db.model.MsgBean;
import com.owen.im.internal.listener.PreprocessingCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.FileStore;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AttachUploadManagerTest {

    /** What the send step is told: the bean once uploaded, or the failure. */
    static class Outcome implements PreprocessingCallback {
        MsgBean uploaded;
        Throwable failure;

        @Override
        public void onUploaded(MsgBean msgBean) {
            uploaded = msgBean;
        }

        @Override
        public void onTranslated(MsgBean msgBean) {
        }

        @Override
        public void onFailed(MsgBean msgBean, Throwable throwable) {
            failure = throwable;
        }
    }

    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.startServer();
        // The key matches the chat id that fileMessage sets, and each report is logged as status
        // and progress joined by a colon, for example "2:100".
        AttachUploadManager.getInstance().addUploadListener("chat-up",
                m -> heard.add(m.getUploadFileStatus() + ":" + m.getUploadProgress()));
    }

    /**
     * Wraps a local path in MsgFileContent on a type-5 message for chat "chat-up". The tests
     * compare the content that reaches the callback against this.
     */
    private static MessageModel fileMessage(String path) {
        MsgFileContent content = new MsgFileContent();
        content.setLocalPath(path);
        MessageModel model = new MessageModel();
        model.setChatId("chat-up");
        model.setMessageType(5);
        model.setMessageTypeBaseModel(content);
        return model;
    }

    @Test
    public void uploadsTheFileReportsProgressAndLetsTheSendGoOn() throws Exception {
        byte[] bytes = new byte[200 * 1024];
        // A single non-zero byte at offset 123 makes the array comparison fail if the server
        // stored zeros or shifted data instead of the file.
        bytes[123] = 7;
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report.pdf");
        Files.write(file.toPath(), bytes);
        Outcome outcome = new Outcome();

        AttachUploadManager.getInstance().upload(fileMessage(file.getPath()), outcome);
        // upload returns before the work ends, so the test polls until onUploaded has handed over
        // a bean.
        TestSupport.waitFor(() -> outcome.uploaded != null);

        // The bean carries its content as JSON. Parsing it back gives the content id and URL the
        // server assigned. The URL must end in "/file/<contentId>/report.pdf", and FileStore must
        // hold exactly the written bytes under that id.
        MsgFileContent sent = new Gson().fromJson(outcome.uploaded.getContent(), MsgFileContent.class);
        assertTrue(sent.getMediaUrl().endsWith("/file/" + sent.getContentId() + "/report.pdf"));
        assertArrayEquals(bytes, FileStore.get(sent.getContentId()));
        // The first report is "2:0", a "2:100" appears somewhere, and the last report is "1:100",
        // so the final state follows full progress.
        assertEquals("2:0", heard.get(0));
        assertTrue(heard.contains("2:100"));
        assertEquals("1:100", heard.get(heard.size() - 1));
    }

    @Test
    public void aMissingFileFailsTheSend() {
        Outcome outcome = new Outcome();

        AttachUploadManager.getInstance().upload(fileMessage("/no/such/file.txt"), outcome);
        TestSupport.waitFor(() -> outcome.failure != null);

        // Only the final report is checked: for a missing file, the last status is 3 with progress
        // 0, reached after onFailed has fired.
        assertEquals("3:0", heard.get(heard.size() - 1));
    }
}
