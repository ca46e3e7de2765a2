package com.obsarex.base.message.listener;

import com.obsarex.jimsdk.jetim.model.MessageModel;

/**
 * Outcomes of message translation, on the main thread. msgStatus is the message's send status,
 * passed on unchanged; translateStatus is 1 while translating and 2 once translated. A code is
 * the server's business code (40056: no translation bound, 40422: quota used up) or -1 when the
 * server could not be reached.
 */
public interface MessageTranslateStatusListener {

    /** The translation before sending failed; the message is not sent. */
    void onSendTranslateFail(MessageModel messageModel, int code, String errorMsg);

    /** The translation of a shown message failed. */
    void onReceiveTranslateFail(MessageModel messageModel, int msgStatus, int code, String errorMsg);

    /** The outgoing message now carries its translation (sendTranslation). */
    void onSendTranslateSuccess(MessageModel messageModel);

    /** The translate status of a shown message changed (its receiveTranslation is set at 2). */
    void onTranslateStatusChanged(MessageModel messageModel, int msgStatus, int translateStatus);
}
