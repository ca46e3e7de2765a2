// Stand-in for the XPopup popup library's popup options (not served).
package com.lxj.xpopup.core;

import android.view.View;

import com.lxj.xpopup.interfaces.SimpleCallback;

/** The Builder's options (named by Builder member), copied into each popup it binds. */
public class PopupInfo implements Cloneable {
    public boolean hasShadowBg = true;
    public boolean dismissOnTouchOutside = true;
    /** When false the shown popup swallows the back key. */
    public boolean dismissOnBackPressed = true;
    public View atView;
    public int offsetX;
    /** Gap from the anchor (attach popups) or downward shift (bottom popups). */
    public int offsetY;
    public SimpleCallback callback;
    public boolean isDarkTheme;
    public boolean isLightBars;
    // Stored only: the callers show no effect.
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
