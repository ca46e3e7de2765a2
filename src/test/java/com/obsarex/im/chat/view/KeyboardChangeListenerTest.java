/*
 * Drives a keyboard listener by hand. A detached view is laid out at chosen heights,
 * onGlobalLayout is called after each layout, and the callbacks are recorded as "status:height"
 * strings, so the test can check which height changes produce an event.
 */
package com.obsarex.im.chat.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.obsarex.im.chat.view.listener.KeyboardChangeListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyboardChangeListenerTest {

    @Test
    public void reportsShownWithLostHeightAndHiddenWithZeroOnlyOnChange() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View root = new View(activity);
        List<String> events = new ArrayList<>();
        KeyboardChangeListener listener = new KeyboardChangeListener(activity, root);
        listener.setKeyBoardListener(new KeyboardChangeListener.KeyBoardListener() {
            @Override
            public int getExtraHeight() {
                return 0;
            }

            @Override
            public void onKeyboardChanged(boolean status, int keyBoardHeight) {
                events.add(status + ":" + keyBoardHeight);
            }
        });

        layout(root, listener, 2000); // baseline: no callback
        layout(root, listener, 2000); // no change: no callback
        // Going from 2000 to 1200 the root loses 800 pixels, which should give "true:800"
        // (getExtraHeight adds 0). Going back to 2000 should give "false:0", and a repeated height
        // should add no event.
        layout(root, listener, 1200);
        layout(root, listener, 1200);
        layout(root, listener, 2000);

        List<String> expected = new ArrayList<>();
        expected.add("true:800");
        expected.add("false:0");
        assertEquals(expected, events);
        listener.unregister();
    }

    /**
     * Calls onGlobalLayout directly because root is never attached to a window, so each height
     * change is checked at once.
     */
    private static void layout(View root, KeyboardChangeListener listener, int height) {
        root.layout(0, 0, 1000, height);
        listener.onGlobalLayout();
    }
}
