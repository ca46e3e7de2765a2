package com.obsarex.im.chat.api;

import com.obsarex.jimsdk.http.IRequestApi;

/**
 * Pins or unpins a message by its server id: type 1 pin for me, 2 pin for everyone, 3 unpin for
 * everyone, 4 unpin for me; answers HttpData&lt;Boolean&gt;.
 */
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
