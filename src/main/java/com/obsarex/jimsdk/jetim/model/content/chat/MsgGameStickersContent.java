/*
 * Holds a game sticker's type, result and sticker id, plus a play state and the last result and
 * type. Only the constructor sets the first three, so they are fixed once built.
 */
package com.obsarex.jimsdk.jetim.model.content.chat;

/** Game sticker: type 1 finger-guess or 2 dice, its result, and whether the animation was played ("1") with what result. */
public class MsgGameStickersContent extends MsgBaseContent {

    private int gameType;
    private String result;
    private String stickerId;
    /**
     * The play state is free text. The class comment reads "1" as played, but nothing here checks
     * the value.
     */
    private String playState;
    private String lastResult;
    /**
     * This stays 0 until it is set, which matches neither game type 1 nor game type 2.
     */
    private int lastGameType;

    /**
     * None of these three values has a setter, so changing one needs a new instance.
     */
    public MsgGameStickersContent(int gameType, String result, String stickerId) {
        this.gameType = gameType;
        this.result = result;
        this.stickerId = stickerId;
    }

    public int getGameType() {
        return gameType;
    }

    public String getResult() {
        return result;
    }

    public String getStickerId() {
        return stickerId;
    }

    public String getPlayState() {
        return playState;
    }

    public void setPlayState(String playState) {
        this.playState = playState;
    }

    public String getLastResult() {
        return lastResult;
    }

    public void setLastResult(String lastResult) {
        this.lastResult = lastResult;
    }

    public int getLastGameType() {
        return lastGameType;
    }

    public void setLastGameType(int lastGameType) {
        this.lastGameType = lastGameType;
    }

    @Override
    public String getDisplayText() {
        return "[Game]";
    }
}
