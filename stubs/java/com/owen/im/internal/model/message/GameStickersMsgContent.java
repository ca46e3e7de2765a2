// Stand-in for the IM client SDK (com.owen.im, not served by any registry).
package com.owen.im.internal.model.message;

/** The game-sticker fields of a message (MsgBean.setmGameStickersMsgContent merges them into its content). */
public class GameStickersMsgContent {

    private int gameType;
    private String result;
    private String stickerId;

    /** Game type 1 finger-guess or 2 dice, the drawn result and the sticker id. */
    public static GameStickersMsgContent obtain(int gameType, String result, String stickerId) {
        GameStickersMsgContent content = new GameStickersMsgContent();
        content.gameType = gameType;
        content.result = result;
        content.stickerId = stickerId;
        return content;
    }
}
