/*
 * Checks the pull-to-refresh header and footer outside any list. onMoving sets the icon's scale
 * from the pull fraction, and onStateChanged starts or stops the progress drawable depending on
 * whether it sees its own direction's states. The SmartRefreshLayout is only passed as the
 * callbacks' layout argument. JUnit builds a fresh instance for each test, so each test gets its
 * own activity and layout.
 */
package com.obsarex.im.chat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obsarex.im.chat.view.refresh.PullLoadFooter;
import com.obsarex.im.chat.view.refresh.PullLoadHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullLoadHeaderFooterTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final SmartRefreshLayout layout = new SmartRefreshLayout(activity);

    @Test
    public void headerScalesWhilePulledAndSpinsFromPullToFinish() {
        PullLoadHeader header = new PullLoadHeader(activity);
        // The arguments are the dragging flag, the pull fraction, the offset, the component height
        // and the maximum drag. At fraction 0.5 (offset 50 of height 100) the expected scale is
        // 0.5.
        header.onMoving(true, 0.5f, 50, 100, 200);
        assertEquals(0.5f, header.refreshImage.getScaleX(), 0.001f);
        // Past the full height (fraction 1.5, offset 150) the test still expects a scale of 0.5.
        header.onMoving(true, 1.5f, 150, 100, 200);
        assertEquals(0.5f, header.refreshImage.getScaleY(), 0.001f);

        // A footer state must leave the header idle, PullDownToRefresh must start it, and
        // Refreshing must keep it running. onFinish must return 0 and stop it.
        header.onStateChanged(layout, RefreshState.None, RefreshState.PullUpToLoad);
        assertFalse(header.progressDrawable.isRunning());
        header.onStateChanged(layout, RefreshState.None, RefreshState.PullDownToRefresh);
        assertTrue(header.progressDrawable.isRunning());
        header.onStateChanged(layout, RefreshState.PullDownToRefresh, RefreshState.Refreshing);
        assertTrue(header.progressDrawable.isRunning());
        assertEquals(0, header.onFinish(layout, true));
        assertFalse(header.progressDrawable.isRunning());
    }

    @Test
    public void footerSpinsOnItsOwnLoadingStatesOnly() {
        PullLoadFooter footer = new PullLoadFooter(activity);
        footer.onMoving(true, 0.25f, 25, 100, 200);
        assertEquals(0.25f, footer.refreshImage.getScaleX(), 0.001f);

        // The footer is checked the other way round: refresh states leave it idle, while pull-up
        // and loading states spin it until onFinish.
        footer.onStateChanged(layout, RefreshState.None, RefreshState.PullDownToRefresh);
        assertFalse(footer.progressDrawable.isRunning());
        footer.onStateChanged(layout, RefreshState.None, RefreshState.PullUpToLoad);
        assertTrue(footer.progressDrawable.isRunning());
        footer.onStateChanged(layout, RefreshState.ReleaseToLoad, RefreshState.Loading);
        assertTrue(footer.progressDrawable.isRunning());
        footer.onFinish(layout, true);
        assertFalse(footer.progressDrawable.isRunning());
    }
}
