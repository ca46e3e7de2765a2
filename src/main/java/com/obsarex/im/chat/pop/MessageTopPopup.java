package com.obsarex.im.chat.pop;

import android.content.Context;

import com.obsarex.base.view.custom.CustomRightPrimaryPopup;
import com.obsarex.im.chat.R;

/** Pins a message for this device alone or for everyone: the confirm dialog's two buttons. */
public class MessageTopPopup extends CustomRightPrimaryPopup {

    public interface OnChooseListener {
        void onConfirm(boolean topThisDevice);
    }

    private OnChooseListener onChooseListener;

    /** Offers both choices; callers show it only where the user (in a group, by role) may pin. */
    public MessageTopPopup(Context context, boolean isGroup, int role) {
        super(context, context.getString(R.string.group_msg_top_this_device), context.getString(R.string.group_msg_top_all),
                context.getString(R.string.group_msg_top_title), null);
    }

    public void setOnConfirmClickListener(OnChooseListener listener) {
        this.onChooseListener = listener;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        findViewById(R.id.popup_cancel).setOnClickListener(v -> choose(true));
        findViewById(R.id.popup_confirm).setOnClickListener(v -> choose(false));
    }

    private void choose(boolean topThisDevice) {
        dismiss();
        if (onChooseListener != null) {
            onChooseListener.onConfirm(topThisDevice);
        }
    }
}
