/*
 * Marks a message as recalled by carrying the recalled message's server id and a flag for whether
 * a notice row shows. Its preview is always "[Recalled]".
 */
package com.obsarex.jimsdk.jetim.model.content.chat;

/** Recall notice: the recalled message's server id and whether a notice row shows. */
public class MsgRecallContent extends MsgBaseContent {

    private String recallMsgId;
    /**
     * This defaults to false when the JSON lacks it.
     */
    private boolean showRecallNotice;

    public String getRecallMsgId() {
        return recallMsgId;
    }

    public void setRecallMsgId(String recallMsgId) {
        this.recallMsgId = recallMsgId;
    }

    public boolean isShowRecallNotice() {
        return showRecallNotice;
    }

    public void setShowRecallNotice(boolean showRecallNotice) {
        this.showRecallNotice = showRecallNotice;
    }

    @Override
    public String getDisplayText() {
        return "[Recalled]";
    }
}
