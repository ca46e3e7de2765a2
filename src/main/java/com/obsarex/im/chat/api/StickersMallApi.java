package com.obsarex.im.chat.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** The mall's packages of one type and/or id (null matches all); answers HttpData&lt;List&lt;BigEmojiPackage&gt;&gt;. */
public class StickersMallApi implements IRequestApi {

    private final String type;
    private final String packageId;

    public StickersMallApi(String type, String packageId) {
        this.type = type;
        this.packageId = packageId;
    }

    @Override
    public String getApi() {
        return "stickers/mall";
    }
}
