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

        /** Stored only (false on most dialogs). */
        public Builder m(boolean value) {
            popupInfo.m = value;
            return this;
        }

        /** Stored only (true on the link popups and the message menu). */
        public Builder r(boolean value) {
            popupInfo.r = value;
            return this;
        }

        /** Whether a dimmed backdrop is drawn (false on attached popups). */
        public Builder n(Boolean hasShadowBg) {
            popupInfo.hasShadowBg = hasShadowBg;
            return this;
        }

        /** The lifecycle callback (its h runs after a dismiss). */
        public Builder A(SimpleCallback callback) {
            popupInfo.callback = callback;
            return this;
        }

        /** The anchor view of an attach popup. */
        public Builder f(View atView) {
            popupInfo.atView = atView;
            return this;
        }

        /** Dark look (fed the dark-mode test). */
        public Builder q(boolean isDarkTheme) {
            popupInfo.isDarkTheme = isDarkTheme;
            return this;
        }

        /** Light system bars, the inverse of q (stored only). */
        public Builder t(boolean isLightBars) {
            popupInfo.isLightBars = isLightBars;
            return this;
        }

        /** Stored only (false before the bottom list). */
        public Builder v(Boolean value) {
            popupInfo.v = value;
            return this;
        }

        /** Stored only (true before the bottom lists). */
        public Builder p(Boolean value) {
            popupInfo.p = value;
            return this;
        }

        /** Stored only (true on the link edit form). */
        public Builder h(Boolean value) {
            popupInfo.h = value;
            return this;
        }

        /** Whether a tap outside dismisses it (false on the blocking tips and the edit form). */
        public Builder k(Boolean dismissOnTouchOutside) {
            popupInfo.dismissOnTouchOutside = dismissOnTouchOutside;
            return this;
        }

        /** Whether back dismisses it (false on the blocking tips: back is swallowed). */
        public Builder j(Boolean dismissOnBackPressed) {
            popupInfo.dismissOnBackPressed = dismissOnBackPressed;
            return this;
        }

        /** Attach popup's x offset in px from the anchor's left edge. */
        public Builder i(int offsetX) {
            popupInfo.offsetX = offsetX;
            return this;
        }

        /** Y offset in px: gap from the anchor (attach), downward shift (bottom). */
        public Builder x(int offsetY) {
            popupInfo.offsetY = offsetY;
            return this;
        }

        /** Stored only (false on the sticker search). */
        public Builder g(boolean value) {
            popupInfo.g = value;
            return this;
        }

        /** Stored only (false on the sticker search). */
        public Builder l(boolean value) {
            popupInfo.l = value;
            return this;
        }

        /** Stored only (true on the message menu). */
        public Builder u(boolean value) {
            popupInfo.u = value;
            return this;
        }

        /** Binds the popup to a copy of the options, ready for show(). */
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
