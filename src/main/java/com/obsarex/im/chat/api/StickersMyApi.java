/*
 * A request for the user's stickers, with the user id fixed at construction and never changed;
 * getApi names the endpoint.
 */
package com.obsarex.im.chat.api;

import com.obsarex.im.chat.bean.BigEmojiPackage;
import com.obsarex.im.chat.bean.StickersBean;
import com.obsarex.jimsdk.http.IRequestApi;

import java.util.List;

/** The user's sticker packages and collected stickers; answers HttpData&lt;Response&gt;. */
public class StickersMyApi implements IRequestApi {

    private final String userUid;

    public StickersMyApi(String userUid) {
        this.userUid = userUid;
    }

    @Override
    public String getApi() {
        return "stickers/my";
    }

    /**
     * Both lists are public fields with no initial value, so either can be null where no list was
     * assigned.
     */
    public static class Response {
        public List<BigEmojiPackage> packages;
        public List<StickersBean> collected;
    }
}
