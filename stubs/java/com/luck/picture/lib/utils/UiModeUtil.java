// Stand-in for PictureSelector's UiModeUtil, which the served PictureSelector (v3.11.1) lacks.
package com.luck.picture.lib.utils;

import android.content.Context;
import android.content.res.Configuration;

public final class UiModeUtil {

    private UiModeUtil() {
    }

    public static boolean isDarkMode(Context context) {
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }
}
