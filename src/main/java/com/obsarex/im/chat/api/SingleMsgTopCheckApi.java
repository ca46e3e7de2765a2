package com.obsarex.im.chat.api;

/** The pin check of a one-to-one message; request and Response as the group's. */
public class SingleMsgTopCheckApi extends GroupMsgTopCheckApi {

    @Override
    public String getApi() {
        return "single/msg/top/check";
    }
}
