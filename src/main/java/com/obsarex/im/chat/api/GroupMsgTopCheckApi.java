package com.obsarex.im.chat.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** Asks how a group message (server id) is pinned for the user; answers HttpData&lt;Response&gt;. */
public class GroupMsgTopCheckApi implements IRequestApi {

    private String userUid;
    private String chatId;
    private String msgId;

    @Override
    public String getApi() {
        return "group/msg/top/check";
    }

    public GroupMsgTopCheckApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public GroupMsgTopCheckApi setChatId(String chatId) {
        this.chatId = chatId;
        return this;
    }

    public GroupMsgTopCheckApi setMsgId(String msgId) {
        this.msgId = msgId;
        return this;
    }

    public static class Response {
        private Integer type;

        /** 0 not pinned, 1 pinned for everyone, 2 for the user alone, 3 both. */
        public Integer getType() {
            return type;
        }
    }
}
