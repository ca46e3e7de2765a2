// Stand-in for the XPopup popup library's centered popup (the library is not served); written from
// its callers in the chat module.
package com.lxj.xpopup.core;

import android.content.Context;

/** A popup whose content sits in the middle of the screen (the base's default gravity). */
public abstract class CenterPopupView extends BasePopupView {

    public CenterPopupView(Context context) {
        super(context);
    }
}
