/*
 * Binds each pinned message to one row, setting its text from MessageExtUtils.getQuoteText; the
 * caller supplies the row layout. A pin whose message is null shows an empty line instead of
 * calling the helper.
 */
package com.obsarex.im.chat.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.api.GroupMsgTopListApi;
import com.obsarex.im.chat.utils.MessageExtUtils;

/** The pin bar's pager: one row per pinned message, showing its text on one line. */
public class ChatSuspensionMsgTopAdapter extends BaseQuickAdapter<GroupMsgTopListApi.MsgTopBean, BaseViewHolder> {

    public ChatSuspensionMsgTopAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, GroupMsgTopListApi.MsgTopBean item) {
        holder.setText(R.id.tv_msg_top_content,
                item.getMessage() == null ? "" : MessageExtUtils.getQuoteText(item.getMessage(), true));
    }
}
