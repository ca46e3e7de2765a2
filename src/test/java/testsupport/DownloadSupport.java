package testsupport;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * For tests of Aria downloads and FileProvider URIs; robolectric.properties installs FileLen for all
 * tests, so they share one sandbox (and one stand-in server).
 */
public final class DownloadSupport {

    private static final String FILE_LEN = "com.arialyy.aria.http.download.HttpDFileInfoTask$FileLenAdapter";

    /** Grants what Aria checks, gives free space, drops FileProvider's roots of an earlier test. */
    public static void prepare() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 100000, 100000);
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Taps a view, past the click debounce of the previous tap. */
    public static void tap(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(id).performClick();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Aria reads the length under the exact name "Content-Length"; Android's HttpURLConnection
     * matches header names in any case, the JVM's does not (the JDK server sends "Content-length").
     */
    @Implements(className = FILE_LEN)
    public static class FileLen {
        @RealObject
        private Object real;

        @Implementation
        protected long handleFileLen(Map<String, List<String>> headers) {
            Map<String, List<String>> anyCase = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            headers.forEach((name, values) -> {
                if (name != null) {
                    anyCase.put(name, values);
                }
            });
            return reflector(Original.class, real).handleFileLen(anyCase);
        }
    }

    @ForType(className = FILE_LEN)
    interface Original {
        @Direct
        long handleFileLen(Map<String, List<String>> headers);
    }
}
