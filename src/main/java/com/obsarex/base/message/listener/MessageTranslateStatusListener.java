package com.obsarex.base.message.listener;

import com.obsarex.jimsdk.jetim.model.MessageModel;

/**
 * Translation outcomes, on the main thread. msgStatus is passed on unchanged; translateStatus 1 translating, 2 done;
 * code is the server's (40056 no translation bound, 40422 quota used up) or -1 when unreachable.
 */
public interface MessageTranslateStatusListener {

    /** The translation before sending failed; the message is not sent. */
    void onSendTranslateFail(MessageModel messageModel, int code, String errorMsg);

    void onReceiveTranslateFail(MessageModel messageModel, int msgStatus, int code, String errorMsg);

    /** The outgoing message now carries its translation (sendTranslation). */
    void onSendTranslateSuccess(MessageModel messageModel);

    /** The translate status of a shown message changed (its receiveTranslation is set at 2). */
    void onTranslateStatusChanged(MessageModel messageModel, int msgStatus, int translateStatus);
}
