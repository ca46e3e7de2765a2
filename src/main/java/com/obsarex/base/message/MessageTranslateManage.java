/*
 * Translates text messages through the server in two cases: while sending and on request for shown
 * messages. Both go through request, which calls TranslateTextApi and maps the reply to
 * Outcome.onTranslated, or to onFailed with the server's code (-1 when the request itself failed).
 * translateBeforeSend stores the result as the message's sendTranslation, then either lets the
 * send go on or fails it. translate uses the chat's receive config and keeps an in-memory set of
 * translated clientSeqs per user and chat, so a repeat request reuses receiveTranslation. It
 * reports status 1 and 2 to every registered listener. The translated map is a plain HashMap
 * without locking.
 */
package com.obsarex.base.message;

import android.text.TextUtils;

import com.obsarex.base.http.api.TranslateTextApi;
import com.obsarex.base.message.listener.MessageTranslateStatusListener;
import com.obsarex.base.translate.TranslateEntity;
import com.obsarex.base.translate.TranslateManager;
import com.obsarex.jimsdk.http.HttpEngine;
import com.obsarex.jimsdk.http.HttpListener;
import com.obsarex.jimsdk.http.SimpleHttpCallback;
import com.obsarex.jimsdk.http.core.HttpData;
import com.obsarex.jimsdk.jetim.model.MessageModel;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgTextContent;
import com.obsarex.jimsdk.jetim.utils.OIMMsgBeanConverterUtils;
import com.owen.im.internal.listener.PreprocessingCallback;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/** Translates text messages through the server, outgoing before sending, shown ones on request; main thread. */
public final class MessageTranslateManage {

    private static final MessageTranslateManage INSTANCE = new MessageTranslateManage();

    /**
     * Copy-on-write lets a listener remove itself during one of the callback loops below without a
     * ConcurrentModificationException.
     */
    private final List<MessageTranslateStatusListener> listeners = new CopyOnWriteArrayList<>();
    /** Per user and chat, the clientSeqs translated since the chat's config last changed. */
    private final Map<String, Set<String>> translated = new HashMap<>();

    private MessageTranslateManage() {
    }

    public static MessageTranslateManage getInstance() {
        return INSTANCE;
    }

    public void addStatusListener(MessageTranslateStatusListener listener) {
        listeners.add(listener);
    }

    public void removeStatusListener(MessageTranslateStatusListener listener) {
        listeners.remove(listener);
    }

    /** Forgets which of the chat's messages were translated, so they are translated again. */
    public void clearTranslateState(String userUid, String chatId) {
        // Same key shape as translate uses: user "u1" and chat "c9" give "u1_c9". Only this
        // in-memory state is dropped; TranslateManager's stored configs are untouched.
        translated.remove(userUid + "_" + chatId);
    }

    /** The translation step of a send: a text gets sendTranslation (status 2) before cb.onTranslated, else cb.onFailed. */
    public void translateBeforeSend(String userUid, MessageModel model, TranslateEntity sendEntity, PreprocessingCallback cb) {
        // With no send config, the switch off, or a non-text message, the message passes on
        // unchanged and no request is made.
        if (sendEntity == null || !sendEntity.isOpenTranslate() || !(model.getMessageTypeBaseModel() instanceof MsgTextContent)) {
            cb.onTranslated(OIMMsgBeanConverterUtils.toMsgBean(model));
            return;
        }
        MsgTextContent content = (MsgTextContent) model.getMessageTypeBaseModel();
        request(userUid, content.getText(), sendEntity, new Outcome() {
            @Override
            void onTranslated(String translation) {
                content.setSendTranslation(translation);
                // Status 2 is set before the listeners run and before the bean is built, so both
                // see the finished state.
                model.setTranslateStatus(2);
                for (MessageTranslateStatusListener listener : listeners) {
                    listener.onSendTranslateSuccess(model);
                }
                cb.onTranslated(OIMMsgBeanConverterUtils.toMsgBean(model));
            }

            @Override
            void onFailed(int code, String message) {
                for (MessageTranslateStatusListener listener : listeners) {
                    listener.onSendTranslateFail(model, code, message);
                }
                // The exception text carries the code, so quota exhaustion reads "translation
                // failed: 40422 ..." in the send's failure.
                cb.onFailed(OIMMsgBeanConverterUtils.toMsgBean(model), new Exception("translation failed: " + code + " " + message));
            }
        });
    }

    /**
 * Translates a shown text with the chat's receive config; one translated since the config changed is shown again
 * without the server unless retry; auto does not report the translating status first.
 */
    public void translate(String userUid, String chatId, MessageModel model, boolean retry, boolean auto) {
        TranslateEntity entity = TranslateManager.getInstance().getReceiveTranslateEntity(userUid, chatId);
        // Without a receive config, or for a non-text message, nothing happens and no listener is
        // called.
        if (entity == null || !(model.getMessageTypeBaseModel() instanceof MsgTextContent)) {
            return;
        }
        MsgTextContent content = (MsgTextContent) model.getMessageTypeBaseModel();
        Set<String> chatTranslated = translatedIn(userUid + "_" + chatId);
        // The stored translation is reused only if this clientSeq is in the set and
        // receiveTranslation is non-empty; retry always goes to the server.
        if (!retry && chatTranslated.contains(model.getClientSeq()) && !TextUtils.isEmpty(content.getReceiveTranslation())) {
            setStatus(model, 2);
            return;
        }
        // An automatic translation skips status 1, so only the finished state (2) or a failure is
        // reported.
        if (!auto) {
            setStatus(model, 1);
        }
        request(userUid, content.getText(), entity, new Outcome() {
            @Override
            void onTranslated(String translation) {
                content.setReceiveTranslation(translation);
                // The clientSeq is recorded only on success, so a failed message is requested
                // again next time.
                chatTranslated.add(model.getClientSeq());
                setStatus(model, 2);
            }

            @Override
            void onFailed(int code, String message) {
                for (MessageTranslateStatusListener listener : listeners) {
                    listener.onReceiveTranslateFail(model, model.getMsgStatus(), code, message);
                }
            }
        });
    }

    /**
     * Creates the chat's set on first use. The callback in translate holds this set itself, so an
     * answer that arrives after clearTranslateState lands in the old set, not a new one.
     */
    private Set<String> translatedIn(String userAndChat) {
        Set<String> chatTranslated = translated.get(userAndChat);
        if (chatTranslated == null) {
            chatTranslated = new HashSet<>();
            translated.put(userAndChat, chatTranslated);
        }
        return chatTranslated;
    }

    private void setStatus(MessageModel model, int translateStatus) {
        model.setTranslateStatus(translateStatus);
        for (MessageTranslateStatusListener listener : listeners) {
            listener.onTranslateStatusChanged(model, model.getMsgStatus(), translateStatus);
        }
    }

    private abstract static class Outcome {
        abstract void onTranslated(String translation);

        /** code is the server's business code, or -1 when the request itself failed. */
        abstract void onFailed(int code, String message);
    }

    /**
     * Maps both HTTP paths onto one Outcome, so callers never see HttpData or transport exceptions
     * directly.
     */
    private static void request(String userUid, String text, TranslateEntity entity, Outcome outcome) {
        HttpEngine.request(new TranslateTextApi()
                        .setUserUid(userUid)
                        .setText(text)
                        .setChannel(entity.getTranslateChannelCode())
                        .setTargetLang(entity.getTranslateLanguageCode()),
                new SimpleHttpCallback<HttpData<String>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<String> result) {
                        // The HTTP call succeeded but the server may still refuse, such as code
                        // 40056 when no translation is bound.
                        if (result.isSuccess()) {
                            outcome.onTranslated(result.getData());
                        } else {
                            outcome.onFailed(result.getCode(), result.getMessage());
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        // A transport failure has no server code, so -1 is used; String.valueOf
                        // turns a null message into "null".
                        outcome.onFailed(-1, String.valueOf(e.getMessage()));
                    }
                });
    }
}
