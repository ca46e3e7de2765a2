/*
 * Stand-in for the IM client SDK's key-value store helper (com.owen.im, not served by any
 * registry). The SDK used MMKV, whose native library cannot load under Robolectric; the values
 * live in SharedPreferences instead.
 */
package com.owen.im.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;

public final class MMKVUtil {

    private MMKVUtil() {
    }

    /** The default store. */
    public static SharedPreferences getDefault() {
        return Utils.getApp().getSharedPreferences("mmkv_default", Context.MODE_PRIVATE);
    }
}
