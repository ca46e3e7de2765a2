// Stand-in for PictureSelector's UiModeUtil, which the served PictureSelector (v3.11.1) lacks;
// written from its callers in the chat module.
package com.luck.picture.lib.utils;

import android.content.Context;
import android.content.res.Configuration;

public final class UiModeUtil {

    private UiModeUtil() {
    }

    /** True when the context's current configuration is in night mode. */
    public static boolean isDarkMode(Context context) {
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }
}
