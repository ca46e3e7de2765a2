package com.obsarex.base.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.blankj.utilcode.util.Utils;

/**
 * Toasts from any thread: each is shown on the main thread. showToast(int|String) is the full form;
 * the other short-toast names delegate to it.
 */
public final class ToastUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtil() {
    }

    /** Short toast of a string resource. */
    public static void showToast(int resId) {
        showToast(Utils.getApp().getString(resId));
    }

    /** Short toast of a text. */
    public static void showToast(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    /** Long toast of a text. */
    public static void showLongText(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    /** Same as showToast(int). */
    public static void showRes(int resId) {
        showToast(resId);
    }

    /** Same as showToast(int). */
    public static void showToastRes(int resId) {
        showToast(resId);
    }

    /** Same as showToast(String). */
    public static void showText(String text) {
        showToast(text);
    }

    /** Same as showToast(String). */
    public static void show(String text) {
        showToast(text);
    }

    private static void show(String text, int duration) {
        MAIN.post(() -> Toast.makeText(Utils.getApp(), text, duration).show());
    }
}
