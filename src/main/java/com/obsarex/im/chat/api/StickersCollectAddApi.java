/*
 * A chained request for adding a sticker to the collection: each setter stores one field and
 * returns this instance, so a caller can build the whole request in one expression before passing
 * it on as an IRequestApi whose getApi names the endpoint.
 */
package com.obsarex.im.chat.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** Adds a sticker to the user's collected stickers; answers HttpData&lt;String&gt;. */
public class StickersCollectAddApi implements IRequestApi {

    private String userUid;
    private String stickerId;
    private String url;
    private String name;
    /**
     * Width and height stay 0 when not set, as int defaults, and the values a caller passes are
     * not checked here.
     */
    private int width;
    private int height;
    private String packageId;

    @Override
    public String getApi() {
        return "stickers/collect/add";
    }

    public StickersCollectAddApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public StickersCollectAddApi setStickerId(String stickerId) {
        this.stickerId = stickerId;
        return this;
    }

    public StickersCollectAddApi setUrl(String url) {
        this.url = url;
        return this;
    }

    public StickersCollectAddApi setName(String name) {
        this.name = name;
        return this;
    }

    public StickersCollectAddApi setWidth(int width) {
        this.width = width;
        return this;
    }

    public StickersCollectAddApi setHeight(int height) {
        this.height = height;
        return this;
    }

    public StickersCollectAddApi setPackageId(String packageId) {
        this.packageId = packageId;
        return this;
    }
}
