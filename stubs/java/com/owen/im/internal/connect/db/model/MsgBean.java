// Stand-in for the IM client SDK's message bean (com.owen.im, not served by any registry), written from its callers.
package com.owen.im.internal.connect.db.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.owen.im.internal.model.message.GameStickersMsgContent;

import java.util.Map;
import java.util.UUID;

/** Content travels as the JSON of the app's Msg*Content classes ("url", "localPath", "contentId", per-type fields). */
public class MsgBean {

    private String clientSeq;
    private String sMsgId;
    /** The peer's uid one-to-one, the group id in a group. */
    private String chatId;
    /** The conversation id as well, set by the app and by the SDK on receive. */
    private String fromUid;
    private String senderId;
    private String senderNickName;
    /** 1 group, 0 single. */
    private int chatType;
    private int messageType;
    private int displayType;
    private String content;
    /** 1 sending, 2 sent, 3 failed, 4 sending (translation), 0/7 settled. */
    private int msgStatus;
    private long msgTime;
    private boolean isMeSend;
    private boolean isRead;
    private String quoteID;
    private int translateStatus;
    private int realShowTranslateStatus;
    private int uploadFileStatus;
    private String haveReadSMsgId;
    private long sendReadCount;
    private long sendTotalCount;

    /** A new unique client sequence id for an outgoing message. */
    public static String getFpMsgId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A read report for MessageManager.sendReadReceipt: content is the JSON array of the server ids read. */
    public static MsgBean obtainUnReadMessages(String chatId, boolean isGroup, String readIdsJson) {
        MsgBean bean = new MsgBean();
        bean.chatId = chatId;
        bean.fromUid = chatId;
        bean.chatType = isGroup ? 1 : 0;
        bean.content = readIdsJson;
        return bean;
    }

    /** Merges the game-sticker fields into the content JSON, keeping its other fields (such as playState). */
    public void setmGameStickersMsgContent(GameStickersMsgContent gameContent) {
        JsonElement old = content == null ? null : JsonParser.parseString(content);
        JsonObject merged = old != null && old.isJsonObject() ? old.getAsJsonObject() : new JsonObject();
        Gson gson = new Gson();
        for (Map.Entry<String, JsonElement> field : gson.toJsonTree(gameContent).getAsJsonObject().entrySet()) {
            merged.add(field.getKey(), field.getValue());
        }
        content = gson.toJson(merged);
    }

    public String getClientSeq() {
        return clientSeq;
    }

    public void setClientSeq(String clientSeq) {
        this.clientSeq = clientSeq;
    }

    public String getsMsgId() {
        return sMsgId;
    }

    public void setsMsgId(String sMsgId) {
        this.sMsgId = sMsgId;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getFromUid() {
        return fromUid;
    }

    public void setFromUid(String fromUid) {
        this.fromUid = fromUid;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderNickName() {
        return senderNickName;
    }

    public void setSenderNickName(String senderNickName) {
        this.senderNickName = senderNickName;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getDisplayType() {
        return displayType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public boolean isMeSend() {
        return isMeSend;
    }

    public void setMeSend(boolean meSend) {
        isMeSend = meSend;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public String getQuoteID() {
        return quoteID;
    }

    public void setQuoteID(String quoteID) {
        this.quoteID = quoteID;
    }

    public int getTranslateStatus() {
        return translateStatus;
    }

    public void setTranslateStatus(int translateStatus) {
        this.translateStatus = translateStatus;
    }

    public int getRealShowTranslateStatus() {
        return realShowTranslateStatus;
    }

    public void setRealShowTranslateStatus(int realShowTranslateStatus) {
        this.realShowTranslateStatus = realShowTranslateStatus;
    }

    public int getUploadFileStatus() {
        return uploadFileStatus;
    }

    public void setUploadFileStatus(int uploadFileStatus) {
        this.uploadFileStatus = uploadFileStatus;
    }

    public String getHaveReadSMsgId() {
        return haveReadSMsgId;
    }

    public void setHaveReadSMsgId(String haveReadSMsgId) {
        this.haveReadSMsgId = haveReadSMsgId;
    }

    public long getSendReadCount() {
        return sendReadCount;
    }

    public void setSendReadCount(long sendReadCount) {
        this.sendReadCount = sendReadCount;
    }

    public long getSendTotalCount() {
        return sendTotalCount;
    }

    public void setSendTotalCount(long sendTotalCount) {
        this.sendTotalCount = sendTotalCount;
    }
}
