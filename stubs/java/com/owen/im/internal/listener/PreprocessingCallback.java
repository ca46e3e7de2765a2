/*
 * Stand-in for the IM client SDK (com.owen.im, not served by any registry), written from its
 * callers.
 */
package com.owen.im.internal.listener;

import com.owen.im.internal.connect.db.model.MsgBean;

/**
 * Handed to SendMessageListener.onPreprocess with a message sent through
 * MessageManager.sendPreprocessedMessage. The app runs two steps on it, the attachment upload and
 * the pre-send translation, and each reports here exactly once, also when it had nothing to do.
 * The message goes out when both have reported: with the translation step's bean for text
 * messages (types 0, 10, 500), with the upload step's bean for the others. A failure of either
 * step marks the message failed (status 3) and reports SendMessageListener.onError instead.
 */
public interface PreprocessingCallback {

    /** The upload step is done; the bean carries the uploaded file's "url" and "contentId". */
    void onUploaded(MsgBean msgBean);

    /** The translation step is done; the bean carries the translated content, if any. */
    void onTranslated(MsgBean msgBean);

    /** A step failed; the message is not sent. */
    void onFailed(MsgBean msgBean, Throwable throwable);
}
