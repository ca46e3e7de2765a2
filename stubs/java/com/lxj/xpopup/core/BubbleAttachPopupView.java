// Stand-in for the XPopup popup library's bubble popup (not served).
package com.lxj.xpopup.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.lxj.xpopup.util.XPopupUtils;

/** An attach popup on a rounded box with an arrow at the anchor (the content needs no background). */
public abstract class BubbleAttachPopupView extends AttachPopupView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrow = new Path();
    private final int radius;
    private int arrowHeight;
    private int arrowWidth;

    public BubbleAttachPopupView(Context context) {
        super(context);
        radius = XPopupUtils.o(context, 8f);
    }

    public BubbleAttachPopupView setBubbleBgColor(int color) {
        paint.setColor(color);
        return this;
    }

    /** Sets the arrow height in px (it also spaces the content from the anchor). */
    public BubbleAttachPopupView setArrowHeight(int arrowHeight) {
        this.arrowHeight = arrowHeight;
        return this;
    }

    public BubbleAttachPopupView setArrowWidth(int arrowWidth) {
        this.arrowWidth = arrowWidth;
        return this;
    }

    @Override
    protected int getAnchorGap() {
        return super.getAnchorGap() + arrowHeight;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        View content = getPopupContentView();
        if (content != null && popupInfo.atView != null) {
            float left = content.getX();
            float top = content.getY();
            float right = left + content.getWidth();
            float bottom = top + content.getHeight();
            canvas.drawRoundRect(left, top, right, bottom, radius, radius, paint);
            // The arrow points at the anchor's centre, kept over the box.
            float half = arrowWidth / 2f;
            float x = Math.max(left + radius + half, Math.min(anchorCenterX, right - radius - half));
            float base = isShowUp ? bottom : top;
            arrow.reset();
            arrow.moveTo(x - half, base);
            arrow.lineTo(x, isShowUp ? base + arrowHeight : base - arrowHeight);
            arrow.lineTo(x + half, base);
            arrow.close();
            canvas.drawPath(arrow, paint);
        }
        super.dispatchDraw(canvas);
    }
}
