/*
 * Describes a video by pixel size, duration and cover. The cover is kept as both a remote address
 * and a local path, just as the base fields do for the video.
 */
package com.obsarex.jimsdk.jetim.model.content.chat;

/** Video content: size, duration in seconds, cover (remote and local); the video is the base "url" or "localPath". */
public class MsgVideoContent extends MsgBaseContent {

    private int width;
    private int height;
    /**
     * The duration is whole seconds in an int, and a JSON without it leaves 0.
     */
    private int duration;
    private String coverUrl;
    /**
     * This field is not transient, so the local cover path is written into the stored JSON along
     * with the rest.
     */
    private String coverLocalPath;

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

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getCoverLocalPath() {
        return coverLocalPath;
    }

    public void setCoverLocalPath(String coverLocalPath) {
        this.coverLocalPath = coverLocalPath;
    }

    @Override
    public String getDisplayText() {
        return "[Video]";
    }
}
