package com.obsarex.im.chat.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** Pins by server id: type 1 for me, 2 for everyone; unpins: 3 for everyone, 4 for me; answers HttpData&lt;Boolean&gt;. */
public class MsgTopUpdateApi implements IRequestApi {

    private String userUid;
    private String msgId;
    private int type;

    @Override
    public String getApi() {
        return "msg/top/update";
    }

    public MsgTopUpdateApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public MsgTopUpdateApi setMsgId(String msgId) {
        this.msgId = msgId;
        return this;
    }

    public MsgTopUpdateApi setType(int type) {
        this.type = type;
        return this;
    }
}
