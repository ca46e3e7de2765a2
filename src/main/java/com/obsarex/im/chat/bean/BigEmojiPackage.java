package com.obsarex.im.chat.bean;

import java.util.ArrayList;
import java.util.List;

/** A page of big emoji (stickers): a server sticker package or the user's collected stickers. */
public class BigEmojiPackage extends EmojiPackage {

    public List<StickersBean> stickers = new ArrayList<>();

    public BigEmojiPackage(String id, String name) {
        super(id, name);
    }
}
