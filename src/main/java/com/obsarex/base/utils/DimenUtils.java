/*
 * Converts dp to whole pixels at the running app's screen density, rounding to nearest: 10 dp at
 * density 2.625 gives 26.25 + 0.5, truncated to 26.
 */
package com.obsarex.base.utils;

import com.blankj.utilcode.util.Utils;

public final class DimenUtils {

    private DimenUtils() {
    }

    public static int dp2px(float dp) {
        return (int) (dp * Utils.getApp().getResources().getDisplayMetrics().density + 0.5F);
    }
}
