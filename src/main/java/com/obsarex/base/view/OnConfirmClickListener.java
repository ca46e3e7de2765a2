package com.obsarex.base.view;

public interface OnConfirmClickListener {

    /** Called when the confirm button is tapped, after the popup has closed. */
    void onConfirm();
}
