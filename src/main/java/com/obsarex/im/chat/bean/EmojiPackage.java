package com.obsarex.im.chat.bean;

/** One page (and tab) of the emoji panel; this class is the small-emoji page. */
public class EmojiPackage {

    public String id;
    /** Tab label. */
    public String name;
    /** Whether its tab is the selected one. */
    public boolean isSelect;

    public EmojiPackage(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
