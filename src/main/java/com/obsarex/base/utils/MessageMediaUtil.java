package com.obsarex.base.utils;

import com.luck.picture.lib.entity.LocalMedia;

/** Decides how picked media is sent: large images and videos go as file messages. */
public final class MessageMediaUtil {

    /** Largest image sent as an image message. */
    private static final long IMAGE_MAX_BYTES = 20L * 1024 * 1024;
    /** Largest video sent as a video message. */
    private static final long VIDEO_MAX_BYTES = 100L * 1024 * 1024;

    private MessageMediaUtil() {
    }

    /** True when the picked image (fileSize bytes) is to be sent as a file message. */
    public static boolean isImageSendAsFile(LocalMedia media, long fileSize) {
        return fileSize > IMAGE_MAX_BYTES;
    }

    /** True when a picked video of fileSize bytes is to be sent as a file message. */
    public static boolean isVideoSendAsFile(long fileSize) {
        return fileSize > VIDEO_MAX_BYTES;
    }
}
