/*
 * Supplies the pull-up footer for a SmartRefreshLayout list: a grey ProgressDrawable spinner
 * inside an inflated layout. The refresh layout drives it through the RefreshFooter callbacks:
 * onMoving scales the spinner with the drag, onStateChanged starts it and onFinish stops it. The
 * color, horizontal-drag and auto-open hooks are left inert.
 */
package com.obsarex.im.chat.view.refresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obsarex.im.chat.R;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.drawable.ProgressDrawable;

@SuppressLint("RestrictedApi")
public class PullLoadFooter extends LinearLayout implements RefreshFooter {
    public ImageView refreshImage;
    public ProgressDrawable progressDrawable;

    public PullLoadFooter(Context context) {
        this(context, null);
    }

    public PullLoadFooter(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullLoadFooter(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates header_pull_load into this layout, the same layout PullLoadHeader uses. It must
        // contain iv_refresh_header, or the setImageDrawable call below fails on null.
        View view = inflate(context, R.layout.header_pull_load, this);
        refreshImage = view.findViewById(R.id.iv_refresh_header);
        progressDrawable = new ProgressDrawable();
        // Opaque grey in ARGB. setPrimaryColors below ignores theme colors, so this stays the
        // spinner color.
        progressDrawable.setColor(0xFF666666);
        refreshImage.setImageDrawable(progressDrawable);
    }

    @Override
    @NonNull
    public View getView() {
        return this;
    }

    @Override
    @NonNull
    public SpinnerStyle getSpinnerStyle() {
        // Translate makes the footer move along with the content as it is pulled.
        return SpinnerStyle.Translate;
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // The footer's own pull, release and loading states start the animation, and the other
        // states leave it as it is. Only onFinish() stops it, so start() may run several times
        // before one stop().
        switch (newState) {
            case PullUpToLoad:
            case ReleaseToLoad:
            case Loading:
                progressDrawable.start();
                break;
        }
    }


    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        // Returning false tells the refresh layout that this footer has no no-more-data display of
        // its own.
        return false;
    }


    @Override
    public boolean isSupportHorizontalDrag() {
        // Declines horizontal drag, and onHorizontalDrag below does nothing either.
        return false;
    }

    @Override
    public boolean autoOpen(int duration, float dragRate, boolean animationOnly) {
        return false;
    }

    @Override
    public void onHorizontalDrag(float percent, int offset, int footerHeight) {

    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int footerHeight) {

    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int footerHeight, int maxDragHeight) {
        // The spinner grows with the pull fraction until it reaches full size. Example: a percent
        // of 0.4 draws it at 40%. Once percent reaches 1 the scale is no longer updated, so a jump
        // from 0.9 to 1.3 leaves it at 0.9.
        if (percent < 1f) {
            refreshImage.setScaleX(percent);
            refreshImage.setScaleY(percent);
        }
    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int footerHeight, int maxDragHeight) {

    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int footerHeight, int maxDragHeight) {

    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        // Returns 0 so the layout adds no delay after the load finishes.
        progressDrawable.stop();
        return 0;
    }


}
