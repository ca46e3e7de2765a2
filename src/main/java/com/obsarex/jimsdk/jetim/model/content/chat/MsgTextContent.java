/*
 * Carries a text message's text together with its @ mentions, offered actions and the translations
 * stored for sending and receiving. Its preview is the text itself.
 */
package com.obsarex.jimsdk.jetim.model.content.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Text content: the text, its @ mentions (maps with at least "start" and "id"), offered actions, stored translations. */
public class MsgTextContent extends MsgBaseContent {

    private String text;
    /**
     * Each mention is a loose map, so Gson fills its numbers in as Double. A "start" read from it
     * must be cast through Number, not Integer.
     */
    private ArrayList<HashMap<String, Object>> atList;
    /**
     * Any list here stays null when the JSON lacks it, because no empty default is set.
     */
    private List<String> actionList;
    private String sendTranslation;
    private String receiveTranslation;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public ArrayList<HashMap<String, Object>> getAtList() {
        return atList;
    }

    public void setAtList(ArrayList<HashMap<String, Object>> atList) {
        this.atList = atList;
    }

    public List<String> getActionList() {
        return actionList;
    }

    public void setActionList(List<String> actionList) {
        this.actionList = actionList;
    }

    public String getSendTranslation() {
        return sendTranslation;
    }

    public void setSendTranslation(String sendTranslation) {
        this.sendTranslation = sendTranslation;
    }

    public String getReceiveTranslation() {
        return receiveTranslation;
    }

    public void setReceiveTranslation(String receiveTranslation) {
        this.receiveTranslation = receiveTranslation;
    }

    @Override
    public String getDisplayText() {
        // A null text gives an empty preview instead of null.
        return text == null ? "" : text;
    }
}
