package com.obsarex.im.chat.pop;

import android.content.Context;

import com.obsarex.base.view.custom.CustomRightPrimaryPopup;
import com.obsarex.im.chat.R;

/** Warns that some picked messages cannot be forwarded; confirm forwards the others. */
public class ForwardHasNotSupportTipsPopup extends CustomRightPrimaryPopup {

    public ForwardHasNotSupportTipsPopup(Context context) {
        super(context, context.getString(R.string.chat_message_menu_forward), "", context.getString(R.string.core_forward_not_supported));
    }
}
