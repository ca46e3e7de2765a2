package com.obsarex.im.chat.pop;

import android.content.Context;

import com.obsarex.base.view.custom.CustomRightPrimaryPopup;
import com.obsarex.im.chat.R;

/** Asks before sending a failed message again; setOnConfirmClickListener sets what confirm does. */
public class MessageResendConfirmPopup extends CustomRightPrimaryPopup {

    public MessageResendConfirmPopup(Context context) {
        super(context, context.getString(R.string.core_resend), "", context.getString(R.string.core_resend_confirm));
    }
}
