package com.obsarex.base.view;

/** The confirm action of TipsPopup and CustomRightPrimaryPopup. */
public interface OnConfirmClickListener {

    /** Called when the confirm button is tapped, after the popup has closed. */
    void onConfirm();
}
