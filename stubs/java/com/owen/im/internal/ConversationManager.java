// Stand-in for the IM client SDK (com.owen.im, not served by any registry).
package com.owen.im.internal;

import android.text.TextUtils;

import com.owen.im.OIM;
import com.owen.im.internal.connect.db.model.ConversationEntity;
import com.owen.im.internal.model.message.TextMsgContent;
import com.owen.im.internal.model.message.at.AtUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConversationManager {

    public String getDraft(String chatId) {
        ConversationEntity conversation = OIM.getInstance().store().conversation(chatId);
        return conversation == null ? null : conversation.draft;
    }

    /** Saves the input as the chat's draft (empty clears it); atInfo: the mentions ("start", "id", "name"), ascending by start. */
    public void saveDraft(String chatId, String text, ArrayList<HashMap<String, Object>> atInfo) {
        ConversationEntity conversation = OIM.getInstance().store().conversationOrNew(chatId);
        conversation.draft = null;
        if (!TextUtils.isEmpty(text)) {
            StringBuilder content = new StringBuilder(text);
            List<AtUser> atUsers = new ArrayList<>();
            // From the last mention back, so earlier start positions stay valid.
            for (int i = atInfo == null ? -1 : atInfo.size() - 1; i >= 0; i--) {
                HashMap<String, Object> mention = atInfo.get(i);
                int start = ((Number) mention.get("start")).intValue();
                String id = String.valueOf(mention.get("id"));
                String name = String.valueOf(mention.get("name"));
                if (text.startsWith("@" + name, start)) {
                    content.replace(start, start + name.length() + 1, "\u000b" + id + "\u000b");
                    atUsers.add(0, new AtUser(id, name));
                }
            }
            conversation.draft = new TextMsgContent(content.toString(), atUsers).toJson();
        }
        OIM.getInstance().store().save(conversation);
    }

    public ConversationEntity getConversation(String chatId) {
        return OIM.getInstance().store().conversation(chatId);
    }

    /** Sets the conversation's unread count; save writes it to the store. */
    public void updateUnreadCount(ConversationEntity conversation, int count, boolean save) {
        conversation.unreadCount = count;
        if (save) {
            OIM.getInstance().store().save(conversation);
        }
    }
}
