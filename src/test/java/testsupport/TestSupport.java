package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obsarex.im.chat.R;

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
