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
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.internal.ProgressDrawable;

/**
 * Footer that shows a ProgressDrawable spinner, scaled up while dragging and animated during
 * loading states.
 */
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
        // Uses the same layout and image id as PullLoadHeader, so changes to that layout affect
        // both.
        View view = inflate(context, R.layout.header_pull_load, this);
        refreshImage = view.findViewById(R.id.iv_refresh_header);
        progressDrawable = new ProgressDrawable();
        progressDrawable.a(0xFF666666);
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
        return SpinnerStyle.d;
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void i(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // The pull, release and refreshing states start the animation, and the other states leave
        // it as it is. Only e() stops it, so start() may run several times before one stop().
        switch (newState) {
            case PullDownToRefresh:
            case ReleaseToRefresh:
            case Refreshing:
                progressDrawable.start();
                break;
        }
    }


    @Override
    public boolean b(boolean success) {
        return false;
    }


    @Override
    public boolean o() {
        return false;
    }

    @Override
    public void m(float percent, int offset, int footerHeight) {

    }

    @Override
    public void g(@NonNull RefreshKernel kernel, int height, int footerHeight) {

    }

    @Override
    public void s(boolean isDragging, float percent, int offset, int footerHeight, int maxDragHeight) {
        // Scale tracks percent only below 1. Past that point the image keeps the last value set,
        // which can be slightly under 1 after a fast drag.
        if (percent < 1f) {
            refreshImage.setScaleX(percent);
            refreshImage.setScaleY(percent);
        }
    }

    @Override
    public void p(@NonNull RefreshLayout refreshLayout, int footerHeight, int maxDragHeight) {

    }

    @Override
    public void a(@NonNull RefreshLayout refreshLayout, int footerHeight, int maxDragHeight) {

    }

    @Override
    public int e(@NonNull RefreshLayout refreshLayout, boolean success) {
        // This is the only place the animation stops. Returning 0 adds no delay of its own.
        progressDrawable.stop();
        return 0;
    }


}
