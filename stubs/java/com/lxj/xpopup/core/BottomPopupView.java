// Stand-in for the XPopup popup library's bottom popup (not served).
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;

public abstract class BottomPopupView extends BasePopupView {

    public BottomPopupView(Context context) {
        super(context);
    }

    @Override
    protected int getContentGravity() {
        return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    }

    @Override
    public BasePopupView show() {
        super.show();
        // A negative offset (minus the navigation bar height) lifts the popup.
        getPopupContentView().setTranslationY(popupInfo.offsetY);
        return this;
    }
}
