// Stand-in for the XPopup popup library's lifecycle callback (the library is not served); written
// from its callers in the chat module.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

/** Popup lifecycle callback; subclasses override what they need and call super. */
public class SimpleCallback {

    /** Called after the popup has been dismissed (removed from the screen). */
    public void h(BasePopupView popupView) {
    }
}
