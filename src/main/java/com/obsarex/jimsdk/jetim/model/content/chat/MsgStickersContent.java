/*
 * Describes a sticker by package and sticker id, thumbnail address, name, pixel size and format.
 * The image itself lives in the inherited url field.
 */
package com.obsarex.jimsdk.jetim.model.content.chat;

/** Sticker message content; the sticker image is the base "url". */
public class MsgStickersContent extends MsgBaseContent {

    private String packageId;
    private String stickerId;
    private String thumbUrl;
    private String name;
    /**
     * Width and height stay 0 when they are absent from the JSON.
     */
    private int width;
    private int height;
    /**
     * The format is free text, and this class checks it against nothing.
     */
    private String format;

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getStickerId() {
        return stickerId;
    }

    public void setStickerId(String stickerId) {
        this.stickerId = stickerId;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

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

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    /**
     * getUrl and setUrl use the same inherited field as getMediaUrl and setMediaUrl. Either pair
     * changes the one value that Gson writes as "url".
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getDisplayText() {
        return "[Sticker]";
    }
}
