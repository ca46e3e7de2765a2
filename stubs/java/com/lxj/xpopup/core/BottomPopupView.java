// Stand-in for the XPopup popup library's bottom popup (the library is not served); written from its
// callers in the chat module.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;

/** A popup whose content sits at the bottom of the screen, shifted by the Builder's x offset. */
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
