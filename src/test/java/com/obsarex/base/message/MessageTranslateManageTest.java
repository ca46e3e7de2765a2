/*
 * Exercises MessageTranslateManage in both directions. It translates a shown message with the
 * chat's saved receive config, and it translates an outgoing message with a given config before
 * the send goes on. A status listener added in setUp and removed in tearDown logs each callback as
 * a string, so both order and failure codes can be asserted. The server's translations come back
 * in the form "[lang] text", as the assertions expect. BaseApis.setTranslateQuota sets a user's
 * quota to zero to force the refusal path, which is reported with code 40422.
 */
package com.obsarex.base.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.obsarex.base.message.listener.MessageTranslateStatusListener;
import com.obsarex.base.translate.TranslateEntity;
import com.obsarex.base.translate.TranslateManager;
import com.obsarex.jimsdk.jetim.model.MessageModel;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgTextContent;
import com.owen.im.internal.connect.db.model.MsgBean;
import com.owen.im.internal.listener.PreprocessingCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.BaseApis;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class MessageTranslateManageTest {

    private final List<String> events = new ArrayList<>();
    /**
     * Each callback becomes one entry, for example "status:2" or "sendFail:40422". Tests match on
     * these strings and on their positions in the list.
     */
    private final MessageTranslateStatusListener listener = new MessageTranslateStatusListener() {
        @Override
        public void onSendTranslateFail(MessageModel m, int code, String errorMsg) {
            events.add("sendFail:" + code);
        }

        @Override
        public void onReceiveTranslateFail(MessageModel m, int msgStatus, int code, String errorMsg) {
            events.add("receiveFail:" + code);
        }

        @Override
        public void onSendTranslateSuccess(MessageModel m) {
            events.add("sendSuccess");
        }

        @Override
        public void onTranslateStatusChanged(MessageModel m, int msgStatus, int translateStatus) {
            events.add("status:" + translateStatus);
        }
    };

    /** What the send step is told: the translated bean, or the failure. */
    static class Outcome implements PreprocessingCallback {
        MsgBean translated;
        Throwable failure;

        @Override
        public void onUploaded(MsgBean msgBean) {
        }

        @Override
        public void onTranslated(MsgBean msgBean) {
            translated = msgBean;
        }

        @Override
        public void onFailed(MsgBean msgBean, Throwable throwable) {
            failure = throwable;
        }
    }

    @Before
    public void setUp() {
        TestSupport.startServer();
        MessageTranslateManage.getInstance().addStatusListener(listener);
    }

    @After
    public void tearDown() {
        // The manager is a singleton, so the listener must be removed or it would keep appending
        // to this instance's list during later tests.
        MessageTranslateManage.getInstance().removeStatusListener(listener);
    }

    /**
     * Uses channel "basic" with translation switched on. The language code doubles as its display
     * name, for example "en" for both.
     */
    private static TranslateEntity config(String language) {
        TranslateEntity entity = new TranslateEntity();
        entity.setTranslateChannelCode("basic");
        entity.setTranslateLanguageCode(language);
        entity.setTranslateLanguageName(language);
        entity.setOpenTranslate(true);
        return entity;
    }

    private static MessageModel textMessage(String text) {
        MsgTextContent content = new MsgTextContent();
        content.setText(text);
        MessageModel model = new MessageModel();
        // The sequence comes from the text, so "hola" gets "seq-hola" and each message in a test
        // has its own id.
        model.setClientSeq("seq-" + text);
        model.setChatId("chat-tr");
        model.setMessageType(0);
        model.setMessageTypeBaseModel(content);
        return model;
    }

    @Test
    public void translatesAShownMessageWithTheChatsReceiveConfigAgainAfterItChanges() {
        TranslateManager.getInstance().saveReceiveTranslateEntity("u-tr", "chat-tr", config("en"));
        MessageModel model = textMessage("hola");

        MessageTranslateManage.getInstance().translate("u-tr", "chat-tr", model, false, false);
        // The wait is for a status-2 event, but the first event logged must be status 1, so 1 is
        // reported before 2.
        TestSupport.waitFor(() -> events.contains("status:2"));

        // The result is written into the message's own MsgTextContent as its receive translation,
        // "[en] hola" for config "en".
        assertEquals("[en] hola", ((MsgTextContent) model.getMessageTypeBaseModel()).getReceiveTranslation());
        assertEquals("status:1", events.get(0));

        // With a new config and the state cleared, the message is translated again in the new language.
        TranslateManager.getInstance().saveReceiveTranslateEntity("u-tr", "chat-tr", config("de"));
        // The new "de" entity is saved and the chat's state is cleared before translate is called
        // again. The English result is then expected to be replaced with "[de] hola".
        MessageTranslateManage.getInstance().clearTranslateState("u-tr", "chat-tr");
        MessageTranslateManage.getInstance().translate("u-tr", "chat-tr", model, false, false);
        // Polls the content, not the events, because "status:2" is already in the list from the
        // first run.
        TestSupport.waitFor(() -> "[de] hola".equals(((MsgTextContent) model.getMessageTypeBaseModel()).getReceiveTranslation()));
    }

    @Test
    public void translatesBeforeSendingAndFailsTheSendWhenTheQuotaIsUsedUp() {
        Outcome sent = new Outcome();
        // The config is passed in directly rather than read from saved entities. The translated
        // bean goes to onTranslated with the text in its send translation.
        MessageTranslateManage.getInstance().translateBeforeSend("u-send", textMessage("hallo"), config("fr"), sent);
        TestSupport.waitFor(() -> sent.translated != null);
        MsgTextContent content = new Gson().fromJson(sent.translated.getContent(), MsgTextContent.class);
        assertEquals("[fr] hallo", content.getSendTranslation());
        // The bean handed on for sending carries translate status 2 next to the "[fr] hallo" text.
        assertEquals(2, sent.translated.getTranslateStatus());

        // The quota is zeroed only for "u-poor", so the earlier "u-send" call is unaffected.
        BaseApis.setTranslateQuota("u-poor", 0);
        Outcome refused = new Outcome();
        MessageTranslateManage.getInstance().translateBeforeSend("u-poor", textMessage("ciao"), config("fr"), refused);
        TestSupport.waitFor(() -> refused.failure != null);
        // The refusal ends with a sendFail event carrying the server's 40422, and onTranslated
        // never ran for this callback.
        assertEquals("sendFail:40422", events.get(events.size() - 1));
        assertNull(refused.translated);
    }
}
