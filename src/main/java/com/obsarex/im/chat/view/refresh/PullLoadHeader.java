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
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.internal.ProgressDrawable;

/**
 * Header twin of PullLoadFooter with identical behaviour: a spinner that scales in while pulled
 * and animates while refreshing.
 */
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
        // Same layout and image id as the footer; both classes depend on iv_refresh_header
        // existing there.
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
        // The animation starts on pull, release and refresh. Other states do not stop it; that
        // happens only in e().
        switch (newState) {
            case PullDownToRefresh:
            case ReleaseToRefresh:
            case Refreshing:
                progressDrawable.start();
                break;
        }
    }

    @Override
    public void m(float percent, int offset, int headerHeight) {

    }

    @Override
    public void g(@NonNull RefreshKernel kernel, int height, int headerHeight) {

    }

    @Override
    public void s(boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {
        // Scaling follows percent only while it is under 1. Once the drag passes that point, the
        // image stays at its last scale.
        if (percent < 1f) {
            refreshImage.setScaleX(percent);
            refreshImage.setScaleY(percent);
        }
    }

    @Override
    public void p(@NonNull RefreshLayout refreshLayout, int headerHeight, int maxDragHeight) {

    }

    @Override
    public void a(@NonNull RefreshLayout refreshLayout, int headerHeight, int maxDragHeight) {

    }

    @Override
    public int e(@NonNull RefreshLayout refreshLayout, boolean success) {
        // Stops the spinner started in i(). The returned 0 adds no extra delay.
        progressDrawable.stop();
        return 0;
    }

    @Override
    public boolean o() {
        return false;
    }
}
