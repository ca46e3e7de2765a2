package com.obsarex.base.utils;

import android.content.Intent;

import com.blankj.utilcode.util.Utils;

/** Intents for screens of other modules of the app, known only by class name. */
public final class IntentUtil {

    private IntentUtil() {
    }

    public static Intent createIntent(String className) {
        return new Intent().setClassName(Utils.getApp(), className);
    }
}
