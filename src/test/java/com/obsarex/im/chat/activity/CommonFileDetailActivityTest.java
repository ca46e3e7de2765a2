/*
 * Checks the common file detail screen's download-then-open flow against the stub file store. Each
 * start helper call is paired with launch(), which builds the screen from the intent the host
 * activity just started, and open() taps the button again to read which local file the viewer
 * intent points at. The button's label tells whether a copy already sits on disk: Download when
 * not, Open when it does.
 */
package com.obsarex.im.chat.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.DownloadSupport.tap;
import static testsupport.DownloadSupport.text;
import static testsupport.TestSupport.waitFor;

import android.app.Activity;
import android.net.Uri;

import com.obsarex.im.chat.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import stubserver.FileStore;
import testsupport.DownloadSupport;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class CommonFileDetailActivityTest {

    private Activity host;

    @Before
    public void setUp() {
        TestSupport.startServer();
        DownloadSupport.prepare();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Launches the screen the starter asked for; downloads first when download is set. */
    private Activity launch(boolean download) {
        // Consumes the host's next started intent, so each start or startCollect call must come
        // right before exactly one launch.
        Activity activity = Robolectric.buildActivity(CommonFileDetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals(download ? "Download" : "Open", text(activity, R.id.tv_download_progress));
        if (download) {
            tap(activity, R.id.bt_download);
            waitFor(() -> text(activity, R.id.tv_download_progress).equals("Open"));
        }
        return activity;
    }

    /** Taps Open; returns the file of the content URI it started. */
    private static File open(Activity activity) {
        tap(activity, R.id.bt_download);
        Uri uri = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("com.obsarex.im.chat.fileprovider", uri.getAuthority());
        // Maps the file provider URI back to a file by stripping the leading /files/ and resolving
        // the rest under the app's files directory.
        return new File(activity.getFilesDir(), uri.getPath().substring("/files/".length()));
    }

    @Test
    public void downloadsOpensOffersTheDownloadNextTimeAndKeepsACollectedCopyApart() throws Exception {
        byte[] bytes = new byte[100 * 1024];
        // A fixed seed gives the same 100 KB of bytes on every run.
        new Random(2).nextBytes(bytes);
        String name = "notes" + System.nanoTime() + ".txt";
        String url = FileStore.put(name, bytes);

        CommonFileDetailActivity.start(host, name, url, bytes.length);
        File opened = open(launch(true));
        assertArrayEquals(bytes, Files.readAllBytes(opened.toPath()));

        CommonFileDetailActivity.start(host, name, url, bytes.length);
        // A second start for the same name shows Open straight away and points at the same file as
        // before.
        assertEquals(opened, open(launch(false)));

        // The collected copy downloads again to a file named collect_ plus the name, while the
        // first copy is kept.
        CommonFileDetailActivity.startCollect(host, name, url, bytes.length, true);
        File collected = open(launch(true));
        assertEquals("collect_" + name, collected.getName());
        assertArrayEquals(bytes, Files.readAllBytes(collected.toPath()));
        assertTrue(opened.exists());
    }
}
