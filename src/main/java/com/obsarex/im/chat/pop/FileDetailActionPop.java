package com.obsarex.im.chat.pop;

import android.content.Context;

import com.lxj.xpopup.core.BottomPopupView;
import com.obsarex.im.chat.R;

/** Bottom popup of a file detail screen: forward (chat files only), open, cancel. */
public class FileDetailActionPop extends BottomPopupView {

    /** Hears the buttons; the popup is dismissed first. */
    public interface OnActionListener {
        default void onForward() {
        }

        void onOpen();

        default void onCancel() {
        }
    }

    private final boolean hideForward;
    private OnActionListener listener;

    public FileDetailActionPop(Context context) {
        this(context, false);
    }

    /** hideForward true: the variant of files outside a chat, with open and cancel only. */
    public FileDetailActionPop(Context context, boolean hideForward) {
        super(context);
        this.hideForward = hideForward;
    }

    public FileDetailActionPop setOnActionListener(OnActionListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_file_detail_action;
    }

    @Override
    protected void onCreate() {
        findViewById(R.id.pop_file_forward).setVisibility(hideForward ? GONE : VISIBLE);
        onTap(R.id.pop_file_forward, () -> listener.onForward());
        onTap(R.id.pop_file_open, () -> listener.onOpen());
        onTap(R.id.pop_file_cancel, () -> listener.onCancel());
    }

    private void onTap(int id, Runnable action) {
        findViewById(id).setOnClickListener(v -> {
            dismiss();
            action.run();
        });
    }
}
