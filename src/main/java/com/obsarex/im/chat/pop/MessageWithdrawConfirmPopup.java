package com.obsarex.im.chat.pop;

import android.content.Context;

import com.obsarex.base.view.custom.CustomRightPrimaryPopup;
import com.obsarex.im.chat.R;

/** Asks before recalling a message; setOnConfirmClickListener sets what confirm does. */
public class MessageWithdrawConfirmPopup extends CustomRightPrimaryPopup {

    public MessageWithdrawConfirmPopup(Context context) {
        super(context, context.getString(R.string.chat_message_menu_recall), "", context.getString(R.string.core_withdraw_confirm));
    }
}
