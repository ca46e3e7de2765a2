package com.obsarex.im.chat.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** The mall's stickers whose name holds the keyword; answers HttpData&lt;List&lt;StickersBean&gt;&gt;. */
public class StickersSearchApi implements IRequestApi {

    private final String keyword;

    public StickersSearchApi(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public String getApi() {
        return "stickers/search";
    }
}
