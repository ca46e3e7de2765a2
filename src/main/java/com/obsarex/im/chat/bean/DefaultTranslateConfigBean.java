package com.obsarex.im.chat.bean;

/** The user's default receive translation (Gson, MMKV "TranslateDefaultConfig_" + userUid); channel and language by name and code. */
public class DefaultTranslateConfigBean {

    private String receiveChannelName;
    private String receiveChannel;
    private String receiveTargetLangName;
    private String receiveTargetLang;

    public String getReceiveChannelName() {
        return receiveChannelName;
    }

    public String getReceiveChannel() {
        return receiveChannel;
    }

    public String getReceiveTargetLangName() {
        return receiveTargetLangName;
    }

    public String getReceiveTargetLang() {
        return receiveTargetLang;
    }
}
