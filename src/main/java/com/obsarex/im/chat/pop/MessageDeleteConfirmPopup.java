package com.obsarex.im.chat.pop;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.obsarex.base.view.custom.CustomRightPrimaryPopup;
import com.obsarex.im.chat.R;

/** Asks before deleting messages, with a "delete for everyone" box where that is allowed. */
public class MessageDeleteConfirmPopup extends CustomRightPrimaryPopup {
    private final boolean offerDeleteRemote;
    private CheckBox deleteRemoteBox;

    /** Deleting the messages picked in multi-select (multi true) offers deleting for everyone. */
    public MessageDeleteConfirmPopup(Context context, boolean multi, boolean isGroup, int groupMemberRole) {
        this(context, multi);
    }

    /** One message: for everyone when it reached the server and is one's own, or one is group admin or owner (role 1, 2). */
    public MessageDeleteConfirmPopup(Context context, boolean canDeleteRemote, boolean isMeSend, boolean isGroup, int groupMemberRole) {
        this(context, canDeleteRemote && (isMeSend || isGroup && (groupMemberRole == 1 || groupMemberRole == 2)));
    }

    /** offerDeleteRemote: whether the "delete for everyone" box is shown. */
    public MessageDeleteConfirmPopup(Context context, boolean offerDeleteRemote) {
        super(context, context.getString(R.string.chat_message_menu_delete), "", context.getString(R.string.core_delete_confirm));
        this.offerDeleteRemote = offerDeleteRemote;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        if (offerDeleteRemote) {
            deleteRemoteBox = new CheckBox(getContext());
            deleteRemoteBox.setText(R.string.core_delete_for_everyone);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            // Under the content text of the shared confirm layout.
            ((ViewGroup) findViewById(R.id.popup_content).getParent()).addView(deleteRemoteBox, 2, params);
        }
    }

    /** Sets what confirm does; it is told whether the box was ticked (false when not shown). */
    public void setOnConfirmClickListener(OnDeleteConfirmListener listener) {
        setOnConfirmClickListener(() -> listener.onConfirm(deleteRemoteBox != null && deleteRemoteBox.isChecked()));
    }

    public interface OnDeleteConfirmListener {
        /** deleteRemote: delete for everyone, not only on this device. */
        void onConfirm(boolean deleteRemote);
    }
}
