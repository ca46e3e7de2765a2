/*
 * Supplies the pull-down refresh header for a SmartRefreshLayout list, built the same way as
 * PullLoadFooter: an inflated layout whose ImageView shows a grey ProgressDrawable. The refresh
 * layout calls onMoving during the drag to scale the spinner, onStateChanged to start it and
 * onFinish to stop it. Horizontal drag, auto-open and theme colors are not supported.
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
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.drawable.ProgressDrawable;

@SuppressLint("RestrictedApi")
public class PullLoadHeader extends LinearLayout implements RefreshHeader {

    public ImageView refreshImage;

    public ProgressDrawable progressDrawable;

    public PullLoadHeader(Context context) {
        this(context, null);
    }

    public PullLoadHeader(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullLoadHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Reuses the footer's header_pull_load layout, so both widgets look alike. The inflated
        // layout must provide iv_refresh_header.
        View view = inflate(context, R.layout.header_pull_load, this);
        refreshImage = view.findViewById(R.id.iv_refresh_header);
        progressDrawable = new ProgressDrawable();
        // Fixed opaque grey. Because setPrimaryColors does nothing, a theme cannot recolor the
        // spinner.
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
        // Translate moves the header down with the content as it is pulled.
        return SpinnerStyle.Translate;
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // The animation starts on pull, release and refresh. Other states do not stop it; that
        // happens only in onFinish().
        switch (newState) {
            case PullDownToRefresh:
            case ReleaseToRefresh:
            case Refreshing:
                progressDrawable.start();
                break;
        }
    }

    @Override
    public void onHorizontalDrag(float percent, int offset, int headerHeight) {

    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int headerHeight) {

    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {
        // The scale tracks how far the pull has gone toward the header height. Example: a percent
        // of 0.25 shows a quarter-size spinner. Values of 1 or more are skipped, so the spinner
        // keeps the last scale that was set below 1.
        if (percent < 1f) {
            refreshImage.setScaleX(percent);
            refreshImage.setScaleY(percent);
        }
    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int headerHeight, int maxDragHeight) {

    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int headerHeight, int maxDragHeight) {

    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        // Stops the spinner started in onStateChanged(). The returned 0 adds no extra delay.
        progressDrawable.stop();
        return 0;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        // False keeps horizontal drag off, and onHorizontalDrag above is empty.
        return false;
    }

    @Override
    public boolean autoOpen(int duration, float dragRate, boolean animationOnly) {
        // Returns false, so this header does not take an automatic open request.
        return false;
    }
}
