/*
 * Creates outgoing MessageModel objects from what the user picked or typed. Each build method
 * fills a content object of its kind, reading image bounds or media metadata from local files
 * where needed, and hands it with a fixed message type to build, which marks the message as the
 * user's own and stamps the current time. Chat id, clientSeq and status are not set here, so the
 * caller must fill them before sending.
 */
package com.obsarex.jimsdk.jetim.builder;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.obsarex.jimsdk.jetim.model.MessageModel;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgBaseContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgFileContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgGameStickersContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgImageContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgStickersContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgTextContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgVideoContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgVoiceContent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/** Builds the messages the user sends from local input, reading media facts from the files; chat and ids come later. */
public final class MessageModelBuilder {

    private static final MessageModelBuilder INSTANCE = new MessageModelBuilder();

    private MessageModelBuilder() {
    }

    public static MessageModelBuilder getInstance() {
        return INSTANCE;
    }

    public MessageModel buildTextMessage(String text, ArrayList<HashMap<String, Object>> atList) {
        MsgTextContent content = new MsgTextContent();
        content.setText(text);
        content.setAtList(atList);
        // Text messages use type 0; the mention list is passed on as given.
        return build(0, content);
    }

    public MessageModel buildFileMessage(String fileName, String filePath) {
        MsgFileContent content = new MsgFileContent();
        content.setFileName(fileName);
        // File.length() gives 0 for a missing file, so such a message carries size 0.
        content.setFileSize(new File(filePath).length());
        content.setLocalPath(filePath);
        return build(5, content);
    }

    /** An image message; url is the remote address when the image is already uploaded, else null. */
    public MessageModel buildImageMessage(File image, String url) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read for width and height; no pixels are decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getPath(), options);
        MsgImageContent content = new MsgImageContent();
        // A file that cannot be decoded leaves the bounds at -1, which max turns into 0.
        content.setWidth(Math.max(options.outWidth, 0));
        content.setHeight(Math.max(options.outHeight, 0));
        content.setLocalPath(image.getPath());
        content.setMediaUrl(url);
        return build(1, content);
    }

    public MessageModel buildVideoMessage(File video, File cover) {
        String[] facts = readMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
                MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION,
                MediaMetadataRetriever.METADATA_KEY_DURATION);
        // A portrait recording is stored landscape with a rotation; the bubble wants the shown size.
        boolean turned = toInt(facts[2]) % 180 != 0;
        MsgVideoContent content = new MsgVideoContent();
        // Rotation 90 or 270 swaps the sides: a 1920x1080 stream with rotation 90 becomes width
        // 1080, height 1920; a missing rotation reads as 0, so no swap.
        content.setWidth(toInt(facts[turned ? 1 : 0]));
        content.setHeight(toInt(facts[turned ? 0 : 1]));
        // Duration metadata is in milliseconds, rounded to whole seconds by toSeconds.
        content.setDuration(toSeconds(facts[3]));
        content.setLocalPath(video.getPath());
        // A missing cover leaves the cover path null.
        content.setCoverLocalPath(cover == null ? null : cover.getPath());
        return build(2, content);
    }

    public MessageModel buildVoiceMessage(String path) {
        MsgVoiceContent content = new MsgVoiceContent();
        // Only the duration key is asked for, so it is index 0; an unreadable file gives 0
        // seconds.
        content.setDuration(toSeconds(readMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION)[0]));
        content.setLocalPath(path);
        return build(4, content);
    }

    public MessageModel buildStickersMessage(String stickerId, String thumbUrl, String name, String url,
                                             int width, int height, String packageId, String format) {
        MsgStickersContent content = new MsgStickersContent();
        content.setStickerId(stickerId);
        content.setThumbUrl(thumbUrl);
        content.setName(name);
        content.setUrl(url);
        content.setWidth(width);
        content.setHeight(height);
        content.setPackageId(packageId);
        content.setFormat(format);
        // All sticker facts come from the caller; nothing is read from disk.
        return build(12, content);
    }

    public MessageModel buildGameStickersMessage(int gameType, String gameResult, String stickerId) {
        return build(21, new MsgGameStickersContent(gameType, gameResult, stickerId));
    }

    private static MessageModel build(int messageType, MsgBaseContent content) {
        MessageModel model = new MessageModel();
        model.setMessageType(messageType);
        // Every message built here is the user's own and stamped with the device clock at build
        // time, not at send time.
        model.setMeSend(true);
        model.setMsgTime(System.currentTimeMillis());
        model.setMessageTypeBaseModel(content);
        return model;
    }

    /** The values of the keys in a media file; nulls when the file cannot be read as media. */
    private static String[] readMetadata(String path, int... keys) {
        // Each slot stays null unless its key was read, so callers get one entry per key even on
        // failure.
        String[] values = new String[keys.length];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            for (int i = 0; i < keys.length; i++) {
                values[i] = retriever.extractMetadata(keys[i]);
            }
        } catch (RuntimeException e) {
            // The message is still sent; the bubble then shows no size or duration.
            Log.w("MessageModelBuilder", "cannot read media facts of " + path, e);
        } finally {
            try {
                // Freed in finally so the retriever is released on success and failure alike.
                retriever.release();
            } catch (Exception ignored) {
                // Nothing is left to free.
            }
        }
        return values;
    }

    private static int toInt(String value) {
        try {
            // parseInt throws NumberFormatException for null as well as for non-numbers, so both
            // give 0.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int toSeconds(String millis) {
        // Adding 500 rounds to the nearest second: 61499 ms gives 61, 61500 ms gives 62.
        return (toInt(millis) + 500) / 1000;
    }
}
