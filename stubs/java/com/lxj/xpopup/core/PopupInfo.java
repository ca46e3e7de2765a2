// Stand-in for the XPopup popup library (not served): the options an XPopup.Builder gives the popup
// it binds; written from the callers in the chat module.
package com.lxj.xpopup.core;

import android.view.View;

import com.lxj.xpopup.interfaces.SimpleCallback;

/** The Builder's options, copied into each popup it binds (the Builder may be reused). */
public class PopupInfo implements Cloneable {
    /** Draw a dimmed backdrop behind the popup (Builder.n). */
    public boolean hasShadowBg = true;
    /** A tap on the backdrop dismisses the popup (Builder.k). */
    public boolean dismissOnTouchOutside = true;
    /** The back key dismisses the popup; when false the shown popup swallows it (Builder.j). */
    public boolean dismissOnBackPressed = true;
    /** The view an attach popup is placed against (Builder.f). */
    public View atView;
    /** Horizontal offset in px of an attach popup from its anchor's left edge (Builder.i). */
    public int offsetX;
    /** Vertical offset in px: gap from the anchor for attach popups, downward shift of bottom popups (Builder.x). */
    public int offsetY;
    /** Lifecycle callback (Builder.A). */
    public SimpleCallback callback;
    /** Dark look requested (Builder.q); popups with a dark look read it. */
    public boolean isDarkTheme;
    /** Light system bars requested (Builder.t); the plain stand-in draws no system bars. */
    public boolean isLightBars;
    // Options whose effect the callers do not show; stored only, under the Builder's names.
    public boolean m, r, g, l, u, v, p, h;

    /** A copy for one popup, so later Builder changes do not reach it. */
    public PopupInfo copy() {
        try {
            return (PopupInfo) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
