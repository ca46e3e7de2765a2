package com.obsarex.base.utils;

import com.luck.picture.lib.entity.LocalMedia;

/** Decides how picked media is sent: large images and videos go as file messages. */
public final class MessageMediaUtil {

    private static final long IMAGE_MAX_BYTES = 20L * 1024 * 1024;
    private static final long VIDEO_MAX_BYTES = 100L * 1024 * 1024;

    private MessageMediaUtil() {
    }

    public static boolean isImageSendAsFile(LocalMedia media, long fileSize) {
        return fileSize > IMAGE_MAX_BYTES;
    }

    public static boolean isVideoSendAsFile(long fileSize) {
        return fileSize > VIDEO_MAX_BYTES;
    }
}
