/*
 * Plain data holder that TranslateManager stores as JSON per user, chat and direction.
 * MessageTranslateManage sends its channel and language codes with each translation request and
 * checks openTranslate before sending. The name fields hold display text, while the code fields
 * are what requests carry.
 */
package com.obsarex.base.translate;

/** One chat's translate config for one direction: the channel, the target language and the switch. */
public class TranslateEntity {

    private String translateChannelCode;
    private String translateChannelName;
    /**
     * Sent as targetLang in TranslateTextApi; the channel code above is sent as channel.
     */
    private String translateLanguageCode;
    private String translateLanguageName;
    /**
     * Defaults to false, so a new entity has translation switched off until
     * setOpenTranslate(true).
     */
    private boolean openTranslate;

    public String getTranslateChannelCode() {
        return translateChannelCode;
    }

    public void setTranslateChannelCode(String translateChannelCode) {
        this.translateChannelCode = translateChannelCode;
    }

    public void setTranslateChannelName(String translateChannelName) {
        this.translateChannelName = translateChannelName;
    }

    public String getTranslateLanguageCode() {
        return translateLanguageCode;
    }

    public void setTranslateLanguageCode(String translateLanguageCode) {
        this.translateLanguageCode = translateLanguageCode;
    }

    /** Name of the target language; empty when none is chosen. */
    public String getTranslateLanguageName() {
        return translateLanguageName;
    }

    public void setTranslateLanguageName(String translateLanguageName) {
        this.translateLanguageName = translateLanguageName;
    }

    public boolean isOpenTranslate() {
        return openTranslate;
    }

    public void setOpenTranslate(boolean openTranslate) {
        this.openTranslate = openTranslate;
    }
}
