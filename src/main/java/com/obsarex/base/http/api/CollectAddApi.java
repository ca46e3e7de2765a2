package com.obsarex.base.http.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** Adds a message to the user's favourites; answers HttpData&lt;Boolean&gt; (true when added). */
public class CollectAddApi implements IRequestApi {

    private String userUid;
    /** Server id of the message. */
    private String msgId;
    /** Where the message comes from: "GROUP_CHAT" or "SINGLE_CHAT". */
    private String source;

    @Override
    public String getApi() {
        return "collect/add";
    }

    public CollectAddApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public CollectAddApi setMsgId(String msgId) {
        this.msgId = msgId;
        return this;
    }

    public CollectAddApi setSource(String source) {
        this.source = source;
        return this;
    }
}
