/*
 * Holds one sticker's ids, picture addresses, size and format, plus the game fields used by game
 * stickers, with a getter and setter for most fields; thumbUrl and gameResult have no setter. The
 * class is Serializable, so it can be written through Java serialization.
 */
package com.obsarex.im.chat.bean;

import com.obsarex.im.chat.utils.GameEmojiUtil;

import java.io.Serializable;

/** A sticker; category "-10001" (finger-guess) and "-10002" (dice) mark game stickers, sent with game type and result. */
public class StickersBean implements Serializable {

    private String stickerId;
    private String packageId;
    private String categoryId;
    private String name;
    private String url;
    private String thumbUrl;
    private int width;
    private int height;
    private String format;
    /**
     * Chooses the generator for a missing result: 1 draws a finger guess, and any other value,
     * including the default 0, draws a dice roll.
     */
    private int gameType;
    /**
     * No setter exists here, so this stays null unless it is filled outside these methods.
     */
    private String gameResult;

    public String getStickerId() {
        return stickerId;
    }

    public void setStickerId(String stickerId) {
        this.stickerId = stickerId;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbUrl() {
        return thumbUrl;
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

    public int getGameType() {
        return gameType;
    }

    public void setGameType(int gameType) {
        this.gameType = gameType;
    }

    /** A game sticker's result; without a given one, each call draws a new one as a resend does (finger guess for game type 1, else dice). */
    public String getGameResult() {
        // The empty-string prefix turns the drawn value into a String; the draw is not stored, so
        // repeated calls on the same bean without a result can return different values.
        return gameResult != null ? gameResult
                : "" + (gameType == 1 ? GameEmojiUtil.randomFingerGuess() : GameEmojiUtil.randomDice());
    }
}
