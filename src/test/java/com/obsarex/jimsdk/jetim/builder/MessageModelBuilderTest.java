/*
 * Exercises the singleton message builder. Each build method gets raw input (text with mentions,
 * files on disk, media metadata, sticker fields), and the resulting MessageModel is checked for
 * its numeric message type and for the content object it carries. The text message is also
 * converted to a MsgBean and back, so the mention list must survive serialization. Files are
 * written to the application's cache directory. Video and voice files need only a path, because
 * their metadata is registered with the retriever's shadow under that path.
 */
package com.obsarex.jimsdk.jetim.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.obsarex.jimsdk.jetim.model.MessageModel;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgFileContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgGameStickersContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgImageContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgStickersContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgTextContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgVideoContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgVoiceContent;
import com.obsarex.jimsdk.jetim.utils.OIMMsgBeanConverterUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MessageModelBuilderTest {

    private final MessageModelBuilder builder = MessageModelBuilder.getInstance();
    /**
     * This is the cache directory of the Robolectric application; the test writes its files here
     * and does not delete them.
     */
    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();

    @Test
    public void textWithMentionsSurvivesTheRoundTripThroughMsgBean() {
        HashMap<String, Object> bob = new HashMap<>();
        // A "start" of 3 is the index of '@' in "hi @Bob" (h=0, i=1, space=2).
        bob.put("start", 3);
        bob.put("id", "u-bob");
        ArrayList<HashMap<String, Object>> atList = new ArrayList<>();
        atList.add(bob);

        MessageModel back = OIMMsgBeanConverterUtils.toMessageModel(
                OIMMsgBeanConverterUtils.toMsgBean(builder.buildTextMessage("hi @Bob", atList)));

        // Type 0 and isMeSend true, as set by the builder for an outgoing text, must be kept by
        // both conversions.
        assertEquals(0, back.getMessageType());
        assertTrue(back.isMeSend());
        MsgTextContent text = (MsgTextContent) back.getMessageTypeBaseModel();
        assertEquals("hi @Bob", text.getText());
        assertEquals("u-bob", text.getAtList().get(0).get("id"));
        // JSON numbers come back as Double, so the mention's position is compared as a number.
        assertEquals(3, ((Number) text.getAtList().get(0).get("start")).intValue());
    }

    @Test
    public void fileImageVideoAndVoiceMessagesCarryTheFactsOfTheirFiles() throws Exception {
        File doc = new File(dir, "notes.txt");
        // The file holds 1234 zero bytes. buildFileMessage gets only a name and a path, so the
        // size it reports must come from the file itself.
        Files.write(doc.toPath(), new byte[1234]);
        MessageModel file = builder.buildFileMessage("notes.txt", doc.getPath());
        MsgFileContent fileContent = (MsgFileContent) file.getMessageTypeBaseModel();
        assertEquals(5, file.getMessageType());
        assertEquals("notes.txt", fileContent.getFileName());
        assertEquals(1234, fileContent.getFileSize());
        assertEquals(doc.getPath(), fileContent.getLocalPath());

        File png = new File(dir, "pic.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // A real 40×30 PNG is encoded so the builder can read the dimensions from the file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The second argument is null, yet the width and height are still expected from the file.
        MessageModel image = builder.buildImageMessage(png, null);
        MsgImageContent imageContent = (MsgImageContent) image.getMessageTypeBaseModel();
        assertEquals(1, image.getMessageType());
        assertEquals(40, imageContent.getWidth());
        assertEquals(30, imageContent.getHeight());
        assertEquals(png.getPath(), imageContent.getLocalPath());

        // The host cannot decode media; the retriever is told what the files hold.
        File clip = new File(dir, "clip.mp4");
        File cover = new File(dir, "clip.jpg");
        // Metadata is keyed by path, so neither the clip nor the cover file is ever written.
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "7400");
        MessageModel video = builder.buildVideoMessage(clip, cover);
        MsgVideoContent videoContent = (MsgVideoContent) video.getMessageTypeBaseModel();
        assertEquals(2, video.getMessageType());
        // With rotation 90 the width and height swap: 1280×720 must come back as width 720 and
        // height 1280.
        assertEquals(720, videoContent.getWidth());
        assertEquals(1280, videoContent.getHeight());
        // A duration of 7400 ms is expected as 7, and the voice's 2600 ms as 3, which fits
        // rounding to the nearest second.
        assertEquals(7, videoContent.getDuration());
        assertEquals(clip.getPath(), videoContent.getLocalPath());
        assertEquals(cover.getPath(), videoContent.getCoverLocalPath());

        File voiceFile = new File(dir, "voice.m4a");
        ShadowMediaMetadataRetriever.addMetadata(voiceFile.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2600");
        MessageModel voice = builder.buildVoiceMessage(voiceFile.getPath());
        assertEquals(4, voice.getMessageType());
        assertEquals(3, ((MsgVoiceContent) voice.getMessageTypeBaseModel()).getDuration());
        assertEquals(voiceFile.getPath(), voice.getMessageTypeBaseModel().getLocalPath());
    }

    @Test
    public void stickerAndGameStickerMessagesCarryTheirFields() {
        // The arguments go in the order id, thumbnail URL, name, URL, width, height, package id
        // and format, and each one is read back by its getter.
        MessageModel sticker = builder.buildStickersMessage("s1", "http://x/t.png", "smile", "http://x/s.gif",
                120, 90, "p7", "gif");
        MsgStickersContent content = (MsgStickersContent) sticker.getMessageTypeBaseModel();
        assertEquals(12, sticker.getMessageType());
        assertEquals("s1", content.getStickerId());
        assertEquals("http://x/t.png", content.getThumbUrl());
        assertEquals("smile", content.getName());
        assertEquals("http://x/s.gif", content.getUrl());
        assertEquals(120, content.getWidth());
        assertEquals(90, content.getHeight());
        assertEquals("p7", content.getPackageId());
        assertEquals("gif", content.getFormat());

        // Only the game type 2, the result "5" and isMeSend are checked; the third argument is
        // not.
        MessageModel game = builder.buildGameStickersMessage(2, "5", "");
        MsgGameStickersContent dice = (MsgGameStickersContent) game.getMessageTypeBaseModel();
        assertEquals(21, game.getMessageType());
        assertTrue(game.isMeSend());
        assertEquals(2, dice.getGameType());
        assertEquals("5", dice.getResult());
    }
}
