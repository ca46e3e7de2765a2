package com.obsarex.jimsdk.jetim.model.content.custom;

import com.obsarex.jimsdk.jetim.model.content.chat.MsgBaseContent;

/** System notice (type 100): its text and, for a burn-after-reading notice, the day count ("0" = off). */
public class MsgSystemContent extends MsgBaseContent {

    private String text;
    private String scheduleDays;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getScheduleDays() {
        return scheduleDays;
    }

    public void setScheduleDays(String scheduleDays) {
        this.scheduleDays = scheduleDays;
    }

    @Override
    public String getDisplayText() {
        return text == null ? "" : text;
    }
}
