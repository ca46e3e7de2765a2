// Stand-in for the IM client SDK (com.owen.im, not served by any registry).
package com.owen.im.internal.model.message;

import com.google.gson.Gson;
import com.owen.im.internal.model.message.at.AtUser;

import java.util.List;

/** A draft's text: each mention "@name" stands as '\u000b' + user id + '\u000b'; the users are listed with names. */
public class TextMsgContent {

    private static final Gson GSON = new Gson();

    private String content;
    private List<AtUser> atUsers;

    public TextMsgContent(String content, List<AtUser> atUsers) {
        this.content = content;
        this.atUsers = atUsers;
    }

    /** Parses a draft as ConversationManager.getDraft gives it. */
    public static TextMsgContent from(String draft) {
        return GSON.fromJson(draft, TextMsgContent.class);
    }

    public String toJson() {
        return GSON.toJson(this);
    }

    /** The text with the mention ids between '\u000b'. */
    public String getContent() {
        return content;
    }

    public List<AtUser> getAtUsers() {
        return atUsers;
    }
}
