/*
 * Detects the soft keyboard opening and closing by watching global layout passes of a root view.
 * The constructor registers on the given decor view. Each pass compares the view's height, plus
 * any extra height the listener supplies, with the first non-zero height seen, which serves as the
 * no-keyboard baseline. Only changes are reported, through KeyBoardListener.onKeyboardChanged, and
 * unregister() detaches the listener.
 */
package com.obsarex.im.chat.view.listener;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public int lastHeight;

    public int initHeight;

    public View rootView;

    public KeyBoardListener keyBoardListener;

    public final void register() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void unregister() {
        if (rootView != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    public void setKeyBoardListener(KeyBoardListener keyBoardListener) {
        this.keyBoardListener = keyBoardListener;
    }

    @Override
    public void onGlobalLayout() {
        int height = rootView.getHeight();
        if (keyBoardListener != null) {
            height += keyBoardListener.getExtraHeight();
        }
        // A zero height comes before the first measured layout, and skipping it keeps zero free to
        // mean that lastHeight has no baseline yet.
        if (height == 0) {
            return;
        }
        if (lastHeight == 0) {
            lastHeight = height;
            initHeight = height;
        } else {
            if (lastHeight != height) {
                lastHeight = height;
                boolean state = false;
                int tmpKeyBoardHeight = 0;
                if (initHeight == height) {
                    state = false;
                } else {
                    // Example: with a baseline of 2000, a height of 1200 gives
                    // onKeyboardChanged(true, 800), and a return to 2000 gives (false, 0).
                    tmpKeyBoardHeight = initHeight - height;
                    state = true;
                }
                if (keyBoardListener != null) {
                    keyBoardListener.onKeyboardChanged(state, tmpKeyBoardHeight);
                }
            }
        }
    }

    public KeyboardChangeListener(Activity activity, View decorView) {
        // With no activity, rootView stays null and nothing is registered.
        if (activity == null) return;
        this.rootView = decorView;
        if (rootView != null) {
            register();
        }
    }

    public interface KeyBoardListener {
        int getExtraHeight();

        void onKeyboardChanged(boolean status, int keyBoardHeight);
    }

}
