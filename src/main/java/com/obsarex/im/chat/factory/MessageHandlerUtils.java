package com.obsarex.im.chat.factory;

import android.os.Handler;
import android.os.Looper;

/**
 * Picks the handler that binds a message kind into its row, and runs the handlers' delayed work.
 */
public final class MessageHandlerUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private MessageHandlerUtils() {
    }

    /** A new handler for a message type (500 for a quote, -1 for no message); flag is not read by this list. */
    public static MessageHandler getHandler(int messageType, boolean flag) {
        switch (messageType) {
            case 0:
            case 10:
                return new MessageHandler.TextHandler(messageType);
            case 500:
                return new MessageHandler.QuoteHandler();
            case 1:
            case 2:
                return new MessageHandler.MediaHandler(messageType);
            case 4:
                return new MessageHandler.VoiceHandler();
            case 5:
                return new MessageHandler.FileHandler();
            case 12:
                return new MessageHandler.StickerHandler();
            case 21:
                return new MessageHandler.GameHandler();
            default:
                return new MessageHandler.NoticeHandler(messageType);
        }
    }

    /** false (the adapter's release) drops the handlers' pending work, such as a game sticker's reveal. */
    public static void setActive(boolean active) {
        if (!active) {
            MAIN.removeCallbacksAndMessages(null);
        }
    }

    static void post(Runnable work, long delayMillis) {
        MAIN.postDelayed(work, delayMillis);
    }
}
