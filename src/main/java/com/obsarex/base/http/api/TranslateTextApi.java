/*
 * Describes one text translation request to the server. The fluent setters fill the request fields
 * and return this, so a request is built in one chained expression. getApi names the endpoint.
 */
package com.obsarex.base.http.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** Answers HttpData&lt;String&gt;, the translation; code 40056: no translation bound, 40422: quota used up. */
public class TranslateTextApi implements IRequestApi {

    private String userUid;
    private String text;
    /**
     * Filled from a TranslateEntity's channel code, and targetLang from its language code, when
     * MessageTranslateManage builds the request.
     */
    private String channel;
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
