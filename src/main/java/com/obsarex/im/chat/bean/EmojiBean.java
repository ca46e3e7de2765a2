package com.obsarex.im.chat.bean;

/** One cell of an emoji grid: an emoji (itemType 1) or the delete key (itemType 2). */
public class EmojiBean {

    public int drawableRes;
    public int itemType;
    /** Index into EmojiInputFilter.emojiTexts / emojiResIds. */
    public int index;

    public EmojiBean(int drawableRes, int itemType, int index) {
        this.drawableRes = drawableRes;
        this.itemType = itemType;
        this.index = index;
    }

    public int getItemType() {
        return itemType;
    }
}
