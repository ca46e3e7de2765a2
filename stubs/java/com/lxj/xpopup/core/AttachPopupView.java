// Stand-in for the XPopup popup library's attached popup (not served).
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

/** Placed below the anchor (f) when the content fits, else above, x away and shifted right by i. */
public abstract class AttachPopupView extends BasePopupView {
    /** True when the content was placed above the anchor. */
    protected boolean isShowUp;
    /** The anchor's horizontal centre in this view's coordinates. */
    protected int anchorCenterX;

    public AttachPopupView(Context context) {
        super(context);
    }

    @Override
    protected int getContentGravity() {
        return Gravity.TOP | Gravity.START;
    }

    /** Space between the anchor and the content. */
    protected int getAnchorGap() {
        return popupInfo.offsetY;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View anchor = popupInfo.atView;
        View content = getPopupContentView();
        if (anchor == null || content == null) {
            return;
        }
        int[] anchorAt = new int[2];
        int[] selfAt = new int[2];
        anchor.getLocationInWindow(anchorAt);
        getLocationInWindow(selfAt);
        int anchorLeft = anchorAt[0] - selfAt[0];
        int anchorTop = anchorAt[1] - selfAt[1];
        int below = anchorTop + anchor.getHeight() + getAnchorGap();
        int above = anchorTop - getAnchorGap() - content.getHeight();
        isShowUp = below + content.getHeight() > getHeight() && above >= 0;
        content.setY(isShowUp ? above : below);
        content.setX(Math.max(0, Math.min(anchorLeft + popupInfo.offsetX, getWidth() - content.getWidth())));
        anchorCenterX = anchorLeft + anchor.getWidth() / 2;
    }
}
