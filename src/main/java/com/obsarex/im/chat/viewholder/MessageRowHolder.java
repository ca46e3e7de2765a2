package com.obsarex.im.chat.viewholder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.obsarex.im.chat.R;

/**
 * A message row (item_message around a kind's content, or item_message_notice); views the layout
 * lacks stay null.
 */
public class MessageRowHolder extends BaseMessageHolder {

    /** Check box, avatar, column (null in a notice row). */
    public final LinearLayout row;
    /** Name, content, status (null in a notice row). */
    public final LinearLayout column;
    /** The kind's content view (the bubble), or the notice text. */
    public final View content;

    public MessageRowHolder(@NonNull View itemView) {
        // Others' role labels are not hidden: the handler binds roles only in group chats.
        super(itemView, false);
        timeView = itemView.findViewById(R.id.tv_time);
        nameView = itemView.findViewById(R.id.tv_name);
        roleView = itemView.findViewById(R.id.tv_role);
        secondTimeView = itemView.findViewById(R.id.tv_second_time);
        statusIcon = itemView.findViewById(R.id.iv_status);
        avatarView = itemView.findViewById(R.id.iv_avatar);
        row = itemView.findViewById(R.id.ll_row);
        column = itemView.findViewById(R.id.ll_column);
        FrameLayout frame = itemView.findViewById(R.id.fl_content);
        content = frame != null ? frame.getChildAt(0) : itemView.findViewById(R.id.tv_notice);
    }
}
