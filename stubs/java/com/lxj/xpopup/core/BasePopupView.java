// Stand-in for the XPopup popup library's base popup (not served), written from its callers: a full-screen
// view over android.R.id.content holding the subclass's layout.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

public abstract class BasePopupView extends FrameLayout {
    /** The options of the Builder that bound this popup (asCustom); defaults until then. */
    public PopupInfo popupInfo = new PopupInfo();
    private View contentView;
    private boolean shown;
    private OnBackPressedCallback backCallback;

    public BasePopupView(Context context) {
        super(context);
        // Taps that reach this view fell on the backdrop, outside the content.
        setOnClickListener(v -> {
            if (popupInfo.dismissOnTouchOutside) {
                dismiss();
            }
        });
    }

    /** The layout resource of the popup's content. */
    protected abstract int getImplLayoutId();

    /** Called once, after the content is inflated and before it is first shown: find views here. */
    protected void onCreate() {
    }

    /** Called after the popup has left the screen, before the Builder's callback. */
    protected void onDismiss() {
    }

    /** Gravity of the content inside the full-screen popup view. */
    protected int getContentGravity() {
        return Gravity.CENTER;
    }

    /** The inflated content (null before the first show). */
    protected View getPopupContentView() {
        return contentView;
    }

    /** Adds the popup over the activity's content, inflating it on the first show; no-op while shown. */
    public BasePopupView show() {
        if (shown) {
            return this;
        }
        Activity activity = findActivity(getContext());
        if (contentView == null) {
            contentView = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
            ((LayoutParams) contentView.getLayoutParams()).gravity = getContentGravity();
            // Taps on the content must not fall through to the backdrop.
            contentView.setClickable(true);
            addView(contentView);
            onCreate();
        }
        setBackgroundColor(popupInfo.hasShadowBg ? 0x80000000 : Color.TRANSPARENT);
        ViewGroup root = activity.findViewById(android.R.id.content);
        root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        shown = true;
        if (activity instanceof ComponentActivity) {
            backCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    if (popupInfo.dismissOnBackPressed) {
                        dismiss();
                    }
                }
            };
            ((ComponentActivity) activity).getOnBackPressedDispatcher().addCallback(backCallback);
        }
        return this;
    }

    /** Removes the popup from the screen, then calls the Builder's callback; no-op when not shown. */
    public void dismiss() {
        if (!shown) {
            return;
        }
        shown = false;
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (backCallback != null) {
            backCallback.remove();
            backCallback = null;
        }
        onDismiss();
        if (popupInfo.callback != null) {
            popupInfo.callback.h(this);
        }
    }

    public boolean isShow() {
        return shown;
    }

    private static Activity findActivity(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity)) {
            throw new IllegalStateException("a popup needs an Activity context");
        }
        return (Activity) context;
    }
}
