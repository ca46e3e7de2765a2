package com.obsarex.jimsdk.jetim.model.content.chat;

import java.io.Serializable;

/** Typed message content, carried in MsgBean as Gson JSON, so the SDK reads "url", "localPath", "contentId" of any type. */
public class MsgBaseContent implements Serializable {

    /** Remote address of the media or file, once uploaded. */
    protected String url;
    /** Path of the file on this device, when there is one. */
    protected String localPath;
    /** Server id of the uploaded file. */
    protected String contentId;

    public String getMediaUrl() {
        return url;
    }

    public void setMediaUrl(String url) {
        this.url = url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    /** Short text for previews and quotes. */
    public String getDisplayText() {
        return "";
    }
}
