package com.obsarex.jimsdk.db.entity;

/** A message this device sent successfully, by chat and client sequence id. */
public class MessageTempEntity {

    private final String chatId;
    private final String clientSeq;

    public MessageTempEntity(String chatId, String clientSeq) {
        this.chatId = chatId;
        this.clientSeq = clientSeq;
    }

    public String getChatId() {
        return chatId;
    }

    public String getClientSeq() {
        return clientSeq;
    }
}
