/*
 * Request object for saving a chat link at the chat/link/save path. Each setter stores one field
 * and returns this for chaining. The same request both adds a link and edits one, depending only
 * on id.
 */
package com.obsarex.im.chat.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** Adds a link to a chat (id null) or edits one; answers HttpData&lt;ChatLinkDTO&gt;. chatType: 2 group, 1 one-to-one. */
public class ChatLinkSaveApi implements IRequestApi {

    private String userUid;
    private String chatId;
    /**
     * Stays 0 until set, which is neither group (2) nor one-to-one (1).
     */
    private int chatType;
    /**
     * Left null, the request adds a new link. Set to an existing link's id, it edits that link's
     * title and url.
     */
    private String id;
    private String title;
    private String url;

    @Override
    public String getApi() {
        return "chat/link/save";
    }

    public ChatLinkSaveApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public ChatLinkSaveApi setChatId(String chatId) {
        this.chatId = chatId;
        return this;
    }

    public ChatLinkSaveApi setChatType(int chatType) {
        this.chatType = chatType;
        return this;
    }

    public ChatLinkSaveApi setId(String id) {
        this.id = id;
        return this;
    }

    public ChatLinkSaveApi setTitle(String title) {
        this.title = title;
        return this;
    }

    public ChatLinkSaveApi setUrl(String url) {
        this.url = url;
        return this;
    }
}
