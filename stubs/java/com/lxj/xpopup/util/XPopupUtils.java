// Stand-in for the XPopup popup library's utilities (not served).
package com.lxj.xpopup.util;

import android.content.Context;

public final class XPopupUtils {

    private XPopupUtils() {
    }

    /** Converts dp to pixels with the context's display density. */
    public static int o(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
