// Stand-in for the XPopup popup library's entry point (not served), written from its callers; Builder options keep their one-letter names.
package com.lxj.xpopup;

import android.content.Context;
import android.view.View;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.PopupInfo;
import com.lxj.xpopup.impl.BottomListPopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.lxj.xpopup.interfaces.SimpleCallback;

public final class XPopup {

    private XPopup() {
    }

    /** Collects popup options; each popup it binds gets a copy, so one Builder can be reused. */
    public static class Builder {
        private final Context context;
        private final PopupInfo popupInfo = new PopupInfo();

        public Builder(Context context) {
            this.context = context;
        }

        /** Option set false on most dialogs; its effect is not visible from the callers (stored only). */
        public Builder m(boolean value) {
            popupInfo.m = value;
            return this;
        }

        /** Option set true on the link popups and the message menu; effect not visible (stored only). */
        public Builder r(boolean value) {
            popupInfo.r = value;
            return this;
        }

        /** Whether a dimmed backdrop is drawn behind the popup (false on attached popups). */
        public Builder n(Boolean hasShadowBg) {
            popupInfo.hasShadowBg = hasShadowBg;
            return this;
        }

        /** Sets the lifecycle callback (its h is called after a dismiss). */
        public Builder A(SimpleCallback callback) {
            popupInfo.callback = callback;
            return this;
        }

        /** Sets the anchor view an attach popup is placed against. */
        public Builder f(View atView) {
            popupInfo.atView = atView;
            return this;
        }

        /** Whether the popup takes its dark look (fed the dark-mode test). */
        public Builder q(boolean isDarkTheme) {
            popupInfo.isDarkTheme = isDarkTheme;
            return this;
        }

        /** Light system bars, always the inverse of q (stored only: the stand-in draws no bars). */
        public Builder t(boolean isLightBars) {
            popupInfo.isLightBars = isLightBars;
            return this;
        }

        /** Option set false before the bottom list; effect not visible (stored only). */
        public Builder v(Boolean value) {
            popupInfo.v = value;
            return this;
        }

        /** Option set true before the bottom lists; effect not visible (stored only). */
        public Builder p(Boolean value) {
            popupInfo.p = value;
            return this;
        }

        /** Option set true on the link edit form; effect not visible (stored only). */
        public Builder h(Boolean value) {
            popupInfo.h = value;
            return this;
        }

        /** Whether a tap outside the popup dismisses it (false on the blocking tips and the edit form). */
        public Builder k(Boolean dismissOnTouchOutside) {
            popupInfo.dismissOnTouchOutside = dismissOnTouchOutside;
            return this;
        }

        /** Whether the back key dismisses the popup (false on the blocking tips: back is swallowed). */
        public Builder j(Boolean dismissOnBackPressed) {
            popupInfo.dismissOnBackPressed = dismissOnBackPressed;
            return this;
        }

        /** Horizontal offset in px of an attach popup from its anchor's left edge. */
        public Builder i(int offsetX) {
            popupInfo.offsetX = offsetX;
            return this;
        }

        /** Vertical offset in px: gap from the anchor (attach popups), downward shift (bottom popups). */
        public Builder x(int offsetY) {
            popupInfo.offsetY = offsetY;
            return this;
        }

        /** Option set false on the sticker search popup; effect not visible (stored only). */
        public Builder g(boolean value) {
            popupInfo.g = value;
            return this;
        }

        /** Option set false on the sticker search popup; effect not visible (stored only). */
        public Builder l(boolean value) {
            popupInfo.l = value;
            return this;
        }

        /** Option set true on the message menu bubble; effect not visible (stored only). */
        public Builder u(boolean value) {
            popupInfo.u = value;
            return this;
        }

        /** Binds the popup to a copy of this Builder's options and returns it, ready for show(). */
        public BasePopupView asCustom(BasePopupView popupView) {
            popupView.popupInfo = popupInfo.copy();
            return popupView;
        }

        /** A bottom list of data in the given layouts (see BottomListPopupView); icons and checked row are not drawn. */
        public BasePopupView d(String title, String[] data, int[] iconIds, int checkedPosition, OnSelectListener listener,
                               int layoutId, int itemLayoutId) {
            return asCustom(new BottomListPopupView(context, layoutId, itemLayoutId, title, data, listener));
        }
    }
}
