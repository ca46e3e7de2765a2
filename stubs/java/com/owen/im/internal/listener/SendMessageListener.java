// Stand-in for the IM client SDK (com.owen.im, not served by any registry).
package com.owen.im.internal.listener;

import com.owen.im.internal.connect.db.model.MsgBean;

/** Outcome of the sends of one chat. Called on any thread. */
public interface SendMessageListener {

    /** The send failed; the bean is stored with status 3. */
    void onError(MsgBean msgBeanCallBack, Throwable throwable);

    /** The server acknowledged the message; the bean has its server id and time, status 2. */
    void onSuccess(MsgBean msgBeanCallBack);

    /** A message of sendPreprocessedMessage waits for the app's upload and translation steps. */
    void onPreprocess(MsgBean msgBeanSend, PreprocessingCallback processingCallback);
}
