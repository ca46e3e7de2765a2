/*
 * Tells RecyclerView's DiffUtil which chat rows to keep, move or redraw when one message list
 * replaces another, so only changed rows are rebound.
 */
package com.obsarex.im.chat.utils;

import androidx.recyclerview.widget.DiffUtil;

import com.blankj.utilcode.util.GsonUtils;
import com.obsarex.jimsdk.jetim.model.MessageModel;

import java.util.List;

/** Rows are the same message by clientSeq; redrawn when status, read state, translate status or content changed. */
public class ChatListDiffCallBack extends DiffUtil.Callback {

    /**
     * Both lists are held, not copied, and read by index while the diff runs, so neither may
     * change until it is done.
     */
    private final List<MessageModel> oldList;
    private final List<MessageModel> newList;

    public ChatListDiffCallBack(List<MessageModel> oldList, List<MessageModel> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        // Only pairs that return true here go on to the content check below; false turns the pair
        // into a removal plus an insertion.
        return oldList.get(oldPosition).equals(newList.get(newPosition));
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        MessageModel o = oldList.get(oldPosition);
        MessageModel n = newList.get(newPosition);
        // Content is compared by its Gson JSON, so a change to any serialized field marks the row
        // changed.
        return o.getMsgStatus() == n.getMsgStatus() && o.isRead() == n.isRead()
                && o.getSendReadCount() == n.getSendReadCount() && o.getTranslateStatus() == n.getTranslateStatus()
                && GsonUtils.toJson(o.getMessageTypeBaseModel()).equals(GsonUtils.toJson(n.getMessageTypeBaseModel()));
    }
}
