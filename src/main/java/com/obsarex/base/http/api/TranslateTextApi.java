package com.obsarex.base.http.api;

import com.obsarex.jimsdk.http.IRequestApi;

/**
 * Translates a text for a user through a translation channel; answers HttpData&lt;String&gt; with
 * the translation. Business code 40056: the user has no translation bound; 40422: the user's
 * translation quota is used up.
 */
public class TranslateTextApi implements IRequestApi {

    private String userUid;
    private String text;
    /** Code of the translation channel. */
    private String channel;
    /** Code of the target language. */
    private String targetLang;

    @Override
    public String getApi() {
        return "translate/text";
    }

    public TranslateTextApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public TranslateTextApi setText(String text) {
        this.text = text;
        return this;
    }

    public TranslateTextApi setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public TranslateTextApi setTargetLang(String targetLang) {
        this.targetLang = targetLang;
        return this;
    }
}
