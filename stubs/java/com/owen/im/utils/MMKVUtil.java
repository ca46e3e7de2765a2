// Stand-in for the IM client SDK's key-value helper (com.owen.im, not served by any registry); MMKV's native
// library cannot load under Robolectric, so the values live in SharedPreferences.
package com.owen.im.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;

public final class MMKVUtil {

    private MMKVUtil() {
    }

    public static SharedPreferences getDefault() {
        return Utils.getApp().getSharedPreferences("mmkv_default", Context.MODE_PRIVATE);
    }
}
