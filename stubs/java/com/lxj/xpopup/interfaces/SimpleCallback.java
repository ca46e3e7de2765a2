// Stand-in for the XPopup popup library's lifecycle callback (not served).
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

public class SimpleCallback {

    /** Called after the popup has been dismissed (removed from the screen). */
    public void h(BasePopupView popupView) {
    }
}
