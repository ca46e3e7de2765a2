package com.obsarex.jimsdk.jetim.model.content.chat;

/** Image message content: size in px; the picture is the base "url" or "localPath". */
public class MsgImageContent extends MsgBaseContent {

    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public String getDisplayText() {
        return "[Image]";
    }
}
