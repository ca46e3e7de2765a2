// Stand-in for the IM client SDK (com.owen.im, not served by any registry).
package com.owen.im.internal.connect.db.model;

public class ConversationEntity {

    /** The peer's uid one-to-one, the group id in a group. */
    public String chatId;
    /** The saved draft (TextMsgContent JSON), or null. */
    public String draft;
    public int unreadCount;
}
