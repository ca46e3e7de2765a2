package com.obsarex.im.chat.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obsarex.im.chat.R;
import com.obsarex.im.chat.factory.MessageHandlerUtils;
import com.obsarex.im.chat.viewholder.MessageRowHolder;
import com.obsarex.jimsdk.jetim.utils.ViewTypeConvert;

public final class MessageTypeExtUtils {

    private MessageTypeExtUtils() {
    }

    /** The row of a list view type (message type and direction, ViewTypeConvert): the row frame around its kind's content, or a notice row. */
    public static MessageRowHolder createViewHolder(ViewGroup parent, int viewType) {
        int content = MessageHandlerUtils.getHandler(ViewTypeConvert.toMessageType(viewType), false).contentLayout;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (content == 0) {
            return new MessageRowHolder(inflater.inflate(R.layout.item_message_notice, parent, false));
        }
        View row = inflater.inflate(R.layout.item_message, parent, false);
        inflater.inflate(content, row.findViewById(R.id.fl_content), true);
        return new MessageRowHolder(row);
    }
}
