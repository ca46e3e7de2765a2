/*
 * Mutable holder for one message's ids, sender, type, content, status and counters, with plain
 * getters and setters. Identity rests on clientSeq alone: equals and hashCode use only it, so a
 * changed copy of a message still matches the row it replaces.
 */
package com.obsarex.jimsdk.jetim.model;

import com.obsarex.jimsdk.jetim.model.content.chat.MsgBaseContent;

import java.io.Serializable;
import java.util.Objects;

/** One chat message as the screens show it; equal by clientSeq, so a row is found again after it changed. */
public class MessageModel implements Serializable {

    /**
     * Client-side id; the only field equals and hashCode look at.
     */
    private String clientSeq;
    private String sMsgId;
    private String chatId;
    private String fromUid;
    private String senderId;
    private String senderNickName;
    /** 1 group, 0 single. */
    private int chatType;
    private int messageType;
    private int displayType;
    /**
     * Content object of the message's kind; MessageModelBuilder puts MsgTextContent,
     * MsgImageContent and the other content kinds here.
     */
    private MsgBaseContent messageTypeBaseModel;
    /** 1 sending, 2 sent, 3 failed, 4 sending (translation), 0/7 settled. */
    private int msgStatus;
    private long msgTime;
    /**
     * Set to true by MessageModelBuilder.build for every message built there.
     */
    public boolean isMeSend;
    private boolean read;
    private String quoteID;
    private int translateStatus;
    private int realShowTranslateStatus;
    private int uploadFileStatus;
    /** Percent of the attachment sent while it uploads (upload status 2), for the upload listener; not stored. */
    private transient int uploadProgress;
    private String haveReadSMsgId;
    private long activityScore;
    private long dailyScore;
    private int groupMemberRole;
    private long sendReadCount;
    private long sendTotalCount;

    public String getClientSeq() {
        return clientSeq;
    }

    /**
     * Changing this changes equals and hashCode, so a model held in a hash set or as a map key
     * must be removed before and added again after.
     */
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

    public boolean isGroup() {
        // Any value other than 1 counts as not a group.
        return chatType == 1;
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

    public MsgBaseContent getMessageTypeBaseModel() {
        return messageTypeBaseModel;
    }

    public void setMessageTypeBaseModel(MsgBaseContent messageTypeBaseModel) {
        this.messageTypeBaseModel = messageTypeBaseModel;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    /**
     * The codes are listed on the field; this setter does not check them.
     */
    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    public long getMsgTime() {
        return msgTime;
    }

    /**
     * MessageModelBuilder sets this to System.currentTimeMillis() when the message is built.
     */
    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public boolean isMeSend() {
        return isMeSend;
    }

    public void setMeSend(boolean meSend) {
        // Writes the public isMeSend field, which callers can also set directly.
        isMeSend = meSend;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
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

    public int getUploadProgress() {
        return uploadProgress;
    }

    /**
     * Kept only in memory: the field is transient, so a Java-serialized copy has it at 0.
     */
    public void setUploadProgress(int uploadProgress) {
        this.uploadProgress = uploadProgress;
    }

    public String getHaveReadSMsgId() {
        return haveReadSMsgId;
    }

    public void setHaveReadSMsgId(String haveReadSMsgId) {
        this.haveReadSMsgId = haveReadSMsgId;
    }

    public long getActivityScore() {
        return activityScore;
    }

    public void setActivityScore(long activityScore) {
        this.activityScore = activityScore;
    }

    public long getDailyScore() {
        return dailyScore;
    }

    public void setDailyScore(long dailyScore) {
        this.dailyScore = dailyScore;
    }

    public int getGroupMemberRole() {
        return groupMemberRole;
    }

    public void setGroupMemberRole(int groupMemberRole) {
        this.groupMemberRole = groupMemberRole;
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

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MessageModel)) return false;
        // Both sides need a clientSeq: a model without one equals only itself, even against
        // another without one.
        return clientSeq != null && clientSeq.equals(((MessageModel) o).clientSeq);
    }

    @Override
    public int hashCode() {
        // A null clientSeq hashes to 0, which stays consistent with equals since such models equal
        // only themselves.
        return Objects.hashCode(clientSeq);
    }

    @Override
    public String toString() {
        // Shows only ids, type, status and content; sender, time and counters are left out.
        return "MessageModel{clientSeq=" + clientSeq + ", sMsgId=" + sMsgId + ", chatId=" + chatId
                + ", type=" + messageType + ", status=" + msgStatus + ", content=" + messageTypeBaseModel + "}";
    }
}
