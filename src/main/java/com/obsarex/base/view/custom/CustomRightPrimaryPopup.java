/*
 * Builds a centred popup from the pop_confirm layout. The shorter constructors chain down, filling
 * in the standard confirm and cancel labels from resources. onCreate binds the texts and click
 * handlers once the popup library inflates the view. Cancel only dismisses; confirm dismisses and
 * then calls the listener, which may be set any time before the tap.
 */
package com.obsarex.base.view.custom;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.obsarex.base.R;
import com.obsarex.base.view.OnConfirmClickListener;

/** A centred confirm dialog: title, content, a cancel button and the primary confirm button on the right. */
public class CustomRightPrimaryPopup extends CenterPopupView {
    private final String cancelText;
    private final String confirmText;
    private final String title;
    /**
     * Protected so a subclass can replace it; onCreate reads it once, so a change after creation
     * must also update the popup_content view, as TipsPopup does.
     */
    protected String content;
    private OnConfirmClickListener onConfirmClickListener;

    /**
     * Adds the standard confirm label; the next constructor then adds the standard cancel label,
     * so both buttons show.
     */
    public CustomRightPrimaryPopup(Context context, String title, String content) {
        this(context, context.getString(R.string.popups_confirm), title, content);
    }

    public CustomRightPrimaryPopup(Context context, String confirmText, String title, String content) {
        this(context, context.getString(R.string.popups_cancel), confirmText, title, content);
    }

    /** A null cancelText leaves the dialog with the confirm button alone. */
    public CustomRightPrimaryPopup(Context context, String cancelText, String confirmText, String title, String content) {
        super(context);
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.title = title;
        this.content = content;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_confirm;
    }

    @Override
    protected void onCreate() {
        TextView titleView = findViewById(R.id.popup_title);
        titleView.setText(title);
        // The title hides when null or empty, while the cancel button below hides only when its
        // label is null.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.popup_content)).setText(content);
        TextView cancel = findViewById(R.id.popup_cancel);
        cancel.setText(cancelText);
        // A null label hides cancel, which TipsPopup uses for its confirm-only form; an empty
        // string keeps an empty button visible.
        cancel.setVisibility(cancelText == null ? View.GONE : View.VISIBLE);
        cancel.setOnClickListener(v -> dismiss());
        TextView confirm = findViewById(R.id.popup_confirm);
        confirm.setText(confirmText);
        // The listener is read at the tap: callers set it after show().
        confirm.setOnClickListener(v -> {
            // dismiss is started before the listener runs, so a listener that opens another popup
            // does not stack it on this one.
            dismiss();
            if (onConfirmClickListener != null) {
                onConfirmClickListener.onConfirm();
            }
        });
    }

    public void setOnConfirmClickListener(OnConfirmClickListener listener) {
        this.onConfirmClickListener = listener;
    }
}
