// Stand-in for the IM client SDK (com.owen.im, not served by any registry).
package com.owen.im.internal.listener;

import com.owen.im.internal.connect.db.model.MsgBean;

/**
 * Handed to SendMessageListener.onPreprocess (MessageManager.sendPreprocessedMessage). The upload and the
 * translation step each report here exactly once, also with nothing to do; then the message goes out with the
 * translation's bean for text (types 0, 10, 500), else the upload's. A failure marks it failed (status 3) and
 * reports SendMessageListener.onError.
 */
public interface PreprocessingCallback {

    /** The upload step is done; the bean carries the uploaded file's "url" and "contentId". */
    void onUploaded(MsgBean msgBean);

    /** The translation step is done; the bean carries the translated content, if any. */
    void onTranslated(MsgBean msgBean);

    /** A step failed; the message is not sent. */
    void onFailed(MsgBean msgBean, Throwable throwable);
}
