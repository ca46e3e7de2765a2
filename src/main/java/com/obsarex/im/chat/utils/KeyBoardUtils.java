package com.obsarex.im.chat.utils;

import android.app.Activity;

import com.blankj.utilcode.util.KeyboardUtils;

/** Soft keyboard state of a screen. */
public final class KeyBoardUtils {

    private KeyBoardUtils() {
    }

    /** Whether the soft keyboard is showing over the activity's window; not before its first layout, whose frame would read as open. */
    public static boolean isSoftInputVisible(Activity activity) {
        return activity.getWindow().getDecorView().isLaidOut() && KeyboardUtils.isSoftInputVisible(activity);
    }
}
