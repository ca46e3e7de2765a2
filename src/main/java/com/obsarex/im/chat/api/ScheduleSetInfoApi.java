/*
 * A chained request object for the schedule-set endpoint: each setter stores one parameter and
 * returns this same instance. Fields never set keep Java defaults, so a request built without
 * setDays or setChatType carries days 0, which means off, and chatType 0, the one-to-one value.
 */
package com.obsarex.im.chat.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** Sets a chat's burn-after-reading days (0 = off) and notifies both sides; answers HttpData&lt;String&gt;. */
public class ScheduleSetInfoApi implements IRequestApi {

    private String userUid;
    private String chatId;
    private int days;
    /** 1 group, 0 one-to-one. */
    private int chatType;

    @Override
    public String getApi() {
        return "chat/schedule/set";
    }

    public ScheduleSetInfoApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public ScheduleSetInfoApi setChatId(String chatId) {
        this.chatId = chatId;
        return this;
    }

    public ScheduleSetInfoApi setDays(int days) {
        this.days = days;
        return this;
    }

    public ScheduleSetInfoApi setChatType(int chatType) {
        this.chatType = chatType;
        return this;
    }
}
