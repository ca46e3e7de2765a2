package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.obsarex.base.http.api.UserInfoApi;
import com.obsarex.base.utils.SpManager;
import com.obsarex.im.chat.R;
import com.owen.im.OIM;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Shared by the tests: the stand-in server at the app's setting, and waiting on the main looper. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts (once) the stand-in server where the app's server setting points. */
    public static StubServer startServer() {
        try {
            return StubServer.start(RuntimeEnvironment.getApplication().getString(R.string.server_url));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signs uid in as the app's login does (stored user, then the SDK's login). */
    public static void signIn(String uid) {
        SpManager.getInstance().setUserInfo(new UserInfoApi.UserInfo(uid, uid, ""));
        OIM.getInstance().login(uid, uid);
    }

    /** A screen to start others from. */
    public static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Creates and shows the screen that host started last (through the screen's own start helper). */
    public static <T extends Activity> T started(Activity host, Class<T> screen) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the main looper until the condition holds; fails after 10 seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
