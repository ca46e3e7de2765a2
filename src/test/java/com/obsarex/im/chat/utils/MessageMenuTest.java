/*
 * Checks the action ids MessageMenu builds from message type, send status and server id, and from
 * the flags set through its chained setters. The menu is a singleton re-initialised for each case.
 * Some later cases set fewer flags than earlier ones, so the expected lists rely on init not
 * carrying earlier flags over.
 */
package com.obsarex.im.chat.utils;

import static org.junit.Assert.assertEquals;

import com.obsarex.jimsdk.jetim.model.MessageModel;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgTextContent;

import org.junit.Test;

import java.util.List;

public class MessageMenuTest {

    private static MessageModel message(int status, String sMsgId) {
        MessageModel model = new MessageModel();
        model.setMsgStatus(status);
        model.setsMsgId(sMsgId);
        return model;
    }

    @Test
    public void actionsFollowTypeStatusAndFlags() {
        MessageMenu menu = MessageMenu.getInstance();
        MessageModel sentText = message(2, "s1");
        MsgTextContent content = new MsgTextContent();
        content.setActionList(List.of("Open"));
        sentText.setMessageTypeBaseModel(content);
        // A sent text with a server id and an action list, recall allowed and no translation,
        // gives nine actions.
        menu.init(0, sentText, true).setCanRecall(0, true).setTranslated(false).setTranslatable(false, false);
        assertEquals(List.of(289, 290, 293, 292, 294, 297, 296, 295, 291), menu.getActions());
        // Shown translation: retranslate, and copy it when its text exists; no text actions without the link area.
        menu.init(0, sentText, false).setTranslated(true).setTranslatable(true, true);
        // Compared with the first case, 292, 297 and 296 drop out, and 304 and 305 appear after
        // 294.
        assertEquals(List.of(289, 290, 293, 294, 304, 305, 295, 291), menu.getActions());

        // Type 4 and type 12 share the common core and differ only in 308 versus 306 and 307.
        assertEquals(List.of(290, 293, 294, 308, 295, 291), menu.init(4, message(0, "s2"), true).getActions());
        assertEquals(List.of(290, 293, 294, 306, 307, 295, 291), menu.init(12, message(0, "s3"), true).getActions());
        // A failed send never reached the server: no forward, reply or favourite.
        assertEquals(List.of(289, 297, 295, 291), menu.init(0, message(3, null), true).setCanRecall(0, false).getActions());
    }
}
