package com.obsarex.im.chat.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** Reads a chat's burn-after-reading days; answers HttpData&lt;Response&gt;. chatType: 1 group, 0 one-to-one. */
public class ScheduleGetInfoApi implements IRequestApi {

    private String userUid;
    private String chatId;
    private int chatType;

    @Override
    public String getApi() {
        return "chat/schedule/get";
    }

    public ScheduleGetInfoApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public ScheduleGetInfoApi setChatId(String chatId) {
        this.chatId = chatId;
        return this;
    }

    public ScheduleGetInfoApi setChatType(int chatType) {
        this.chatType = chatType;
        return this;
    }

    public static class Response {
        private int days;

        /** Messages older than this many days go; 0 = off. */
        public int getDays() {
            return days;
        }
    }
}
