package com.obsarex.jimsdk.jetim.model.content.chat;

import java.util.List;

/** Content of a merged forward (type 18): a title and the forwarded messages, each as its MsgBean JSON. */
public class MsgMergeContent extends MsgBaseContent {

    private String title;
    private List<String> msgList;

    public MsgMergeContent(String title, List<String> msgList) {
        this.title = title;
        this.msgList = msgList;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getMsgList() {
        return msgList;
    }

    @Override
    public String getDisplayText() {
        return title == null ? "" : title;
    }
}
