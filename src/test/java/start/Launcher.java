/*
 * Boots one of the app's screens under Robolectric for manual inspection. It seeds the server with
 * a signed-in user, optional group members and chat history, then lets a screen's start helper, or
 * a hand-built intent, start the screen from a throwaway host activity. It rebuilds the recorded
 * intent's activity and lets the main looper run before printing the rendered texts and drawing
 * the window to a PNG. The steps depend on their order: server before sign-in, history before the
 * screen opens, and idling before capture.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsarex.im.chat.R;
import com.obsarex.im.chat.activity.CommonFileDetailActivity;
import com.obsarex.im.chat.activity.FileDetailActivity;
import com.obsarex.im.chat.activity.FileHelperChatActivity;
import com.obsarex.im.chat.activity.GroupChatActivity;
import com.obsarex.im.chat.activity.SingleChatActivity;
import com.owen.im.OIM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;

import stubserver.FileStore;
import stubserver.ImRelay;
import stubserver.StubServer;
import testsupport.TestSupport;

/**
 * The start, under Robolectric (this machine's Android host; README "Start"): starts the stand-in
 * server, signs a user in as the app's login does, opens the screen named by -Dscreen through the
 * intent its own start helper builds (FileDetailActivity: the chat screen's, for a tapped file),
 * runs the main looper a few seconds, prints the texts the screen shows and writes a PNG of it to
 * target/start-&lt;screen&gt;.png. It is not a test and asserts nothing; surefire runs it only
 * when named with -Dtest=Launcher.
 * Input: -Dscreen, -Duser, -Dchat, -Dname, -Dhistory ("sender: text|sender: text", sent through the
 * stand-in server before the screen opens), -Dfile and -Dsize for the file screens, -Dseconds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp")
public class Launcher {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server is started at the URL the app itself reads from its resources, so the app's
        // own requests reach it.
        StubServer.start(app.getString(R.string.server_url));
        String me = System.getProperty("user", "me");
        TestSupport.signIn(me);
        // These permissions are granted up front so screens that check them can proceed without a
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        String screen = System.getProperty("screen", "FileHelperChatActivity");
        String chat = System.getProperty("chat", "alice");
        String name = System.getProperty("name", chat);
        boolean group = screen.equals("GroupChatActivity");
        if (group) {
            ImRelay.get().setGroupMembers(chat, me, "alice", "bob");
        }
        // The default "" splits into one empty entry with no colon, so nothing is sent. Lines with
        // nothing before the colon are skipped the same way.
        for (String line : System.getProperty("history", "").split("\\|")) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                String from = line.substring(0, colon).trim();
                // In a group every line goes to the group. Otherwise the user's own lines go to
                // the chat partner and everyone else's go to the user. With chat alice and user
                // me, "alice: hi" goes from alice to me and "me: yo" from me to alice.
                String to = group || from.equals(me) ? chat : me;
                ImRelay.get().sendAs(from, to, group, 0, StubServer.GSON.toJson(Map.of("text", line.substring(colon + 1).trim())));
            }
        }

        // The host exists only to call the start helpers; Robolectric records the intents it
        // starts instead of launching them.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String fileName = System.getProperty("file", "report.pdf");
        // The file body is zero-filled, 204800 bytes unless -Dsize is given, and only the two file
        // screens use it.
        byte[] bytes = new byte[Integer.parseInt(System.getProperty("size", "204800"))];
        switch (screen) {
            case "SingleChatActivity":
                SingleChatActivity.start(host, chat, name, "", null);
                break;
            case "GroupChatActivity":
                GroupChatActivity.start(host, chat, name, "", null);
                break;
            case "FileDetailActivity": {
                // A file message from the peer, opened as the chat screen opens a tapped file.
                String url = FileStore.put(fileName, bytes);
                // The contentId is the part of the URL after "file/", so ".../file/abc" gives
                // "abc".
                String sMsgId = ImRelay.get().sendAs(chat, me, false, 5, StubServer.GSON.toJson(Map.of(
                        "fileName", fileName, "fileSize", bytes.length, "url", url,
                        "contentId", url.substring(url.indexOf("file/") + 5))));
                String clientSeq = null;
                // Polls up to 200 rounds of 50 ms (about 10 seconds) for the received message to
                // appear in local storage, because its clientSeq is needed for the intent. If it
                // never appears, the extra stays null.
                for (int i = 0; i < 200 && clientSeq == null; i++) {
                    idle(50);
                    var bean = OIM.getInstance().getMessageManager().getMessageBySMsgId(chat, sMsgId);
                    clientSeq = bean == null ? null : bean.getClientSeq();
                }
                Intent intent = new Intent(host, FileDetailActivity.class);
                intent.putExtra("chatId", chat);
                intent.putExtra("msgFp", clientSeq);
                intent.putExtra("isGroup", false);
                host.startActivity(intent);
                break;
            }
            case "CommonFileDetailActivity":
                CommonFileDetailActivity.start(host, fileName, FileStore.put(fileName, bytes), bytes.length);
                break;
            default:
                FileHelperChatActivity.start(host, chat, name, "");
        }
        // Each branch starts one activity from host. That intent is taken back and the activity is
        // built with it, so its extras reach onCreate.
        Intent intent = shadowOf(host).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        // Four seconds by default, which gives network replies and posted work time to land before
        // capture.
        idle(1000L * Integer.parseInt(System.getProperty("seconds", "4")));

        View root = activity.getWindow().getDecorView();
        System.out.println("== " + screen + " shows:");
        printTexts(root);
        int width = root.getResources().getDisplayMetrics().widthPixels;
        int height = root.getResources().getDisplayMetrics().heightPixels;
        // The root is measured and laid out at display size before drawing, so the bitmap covers
        // the whole window of the configured 400×760 dp screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream fails if the target
        // directory does not exist.
        File png = new File("target", "start-" + screen + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + png.getAbsolutePath());
    }

    /**
     * Each round advances the main looper's clock by 50 ms and also sleeps 50 ms of real time, so
     * background threads can finish and post their results to the main thread. The wait is covered
     * in 50 ms steps; 1000 ms gives 20 rounds.
     */
    private static void idle(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /**
     * Walks the tree depth-first. A view that is not VISIBLE hides its whole subtree, and empty
     * texts are skipped.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
