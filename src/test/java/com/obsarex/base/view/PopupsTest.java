/*
 * Checks two XPopup-based popups inside a plain AppCompatActivity. One is
 * CustomRightPrimaryPopup's confirm button. The other is a bottom list built with the builder's
 * d(...) call, using the app's own row and list layouts. Each test idles the main looper so queued
 * show work finishes, clicks a child view, and expects the callback once and the popup dismissed
 * and detached.
 */
package com.obsarex.base.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.obsarex.base.R;
import com.obsarex.base.view.custom.CustomRightPrimaryPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PopupsTest {

    /**
     * JUnit creates a fresh test instance per test, so each test gets its own resumed activity.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @Test
    public void confirmPopupRunsListenerSetAfterShowAndCloses() {
        CustomRightPrimaryPopup popup = new CustomRightPrimaryPopup(activity, "Cancel", "Delete", "Delete link", "Sure?");
        new XPopup.Builder(activity).m(false).asCustom(popup).show();
        List<String> calls = new ArrayList<>();
        // Set after show() on purpose: the test name states the rule that a listener attached to a
        // showing popup still runs on click.
        popup.setOnConfirmClickListener(() -> calls.add("confirmed"));
        // Showing is queued on the main looper, so isShow is only true after the queue is drained.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(popup.isShow());

        popup.findViewById(R.id.popup_confirm).performClick();

        assertEquals(List.of("confirmed"), calls);
        assertFalse(popup.isShow());
        // A null parent means the popup view was removed from the window, not just hidden.
        assertNull(popup.getParent());
    }

    @Test
    public void bottomListReportsPickedRowAndCloses() {
        List<String> picks = new ArrayList<>();
        BasePopupView popup = new XPopup.Builder(activity)
                .p(Boolean.TRUE)
                .d("", new String[]{"Copy", "Open link"}, null, -1, (position, text) -> picks.add(position + ":" + text),
                        R.layout.pop_bottom_list, R.layout.pop_bottom_list_item)
                .show();
        shadowOf(Looper.getMainLooper()).idle();
        // Rows are built under android.R.id.list from pop_bottom_list_item, one per string, so two
        // strings give two children.
        ViewGroup list = popup.findViewById(android.R.id.list);
        assertEquals(2, list.getChildCount());

        list.getChildAt(1).performClick();

        // The callback gets the clicked row's index and text, so tapping child 1 reports "1:Open
        // link".
        assertEquals(List.of("1:Open link"), picks);
        assertFalse(popup.isShow());
        assertNull(popup.getParent());
    }
}
