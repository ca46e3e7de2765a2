/*
 * Request object for deleting one link of a chat. getApi names the chat/link/delete path. Each
 * setter stores one field and returns this, so a request is built in one chain.
 */
package com.obsarex.im.chat.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** Deletes a chat's link; answers HttpData&lt;Boolean&gt; (false: no such link). chatType: 2 group, 1 one-to-one. */
public class ChatLinkDeleteApi implements IRequestApi {

    private String userUid;
    private String chatId;
    private String linkId;
    /**
     * Stays 0 until setChatType is called, which matches neither group (2) nor one-to-one (1).
     */
    private int chatType;

    @Override
    public String getApi() {
        return "chat/link/delete";
    }

    public ChatLinkDeleteApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public ChatLinkDeleteApi setChatId(String chatId) {
        this.chatId = chatId;
        return this;
    }

    public ChatLinkDeleteApi setLinkId(String linkId) {
        this.linkId = linkId;
        return this;
    }

    public ChatLinkDeleteApi setChatType(int chatType) {
        this.chatType = chatType;
        return this;
    }
}
