/*
 * Shows short or long toasts with the application context, posting each to a main-looper handler
 * so callers on any thread can use it.
 */
package com.obsarex.base.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.blankj.utilcode.util.Utils;

/** Toasts from any thread, shown on the main thread. */
public final class ToastUtil {

    /**
     * Bound to the main looper when the class loads, so every post runs on the UI thread whichever
     * thread calls.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtil() {
    }

    public static void showToast(int resId) {
        showToast(Utils.getApp().getString(resId));
    }

    public static void showToast(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLongText(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(String text, int duration) {
        // The toast is built only when the main thread runs the post, so show returns before
        // anything is on screen.
        MAIN.post(() -> Toast.makeText(Utils.getApp(), text, duration).show());
    }
}
