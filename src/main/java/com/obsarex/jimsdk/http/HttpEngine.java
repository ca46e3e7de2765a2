/*
 * Runs each API request on a shared cached thread pool: Gson turns the request object into JSON,
 * it is POSTed to serverUrl plus the request's path, and the reply is parsed into the HttpData
 * type the callback declares. The outcome is posted to the main thread, and for a bound request it
 * is dropped if the owner is destroyed by then. init must run before requests, since serverUrl
 * starts empty.
 */
package com.obsarex.jimsdk.http;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.gson.Gson;
import com.obsarex.jimsdk.http.core.HttpData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** POSTs API request objects as JSON to the server address plus the API path; HttpData goes to the callback on the main thread. */
public final class HttpEngine {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Gson GSON = new Gson();
    private static String serverUrl = "";

    private HttpEngine() {
    }

    public static void init(String url) {
        // A trailing slash is added only if missing, so base and API path join with one slash as
        // long as paths do not start with one.
        serverUrl = url.endsWith("/") ? url : url + "/";
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    public static <T> void request(IRequestApi api, SimpleHttpCallback<HttpData<T>> callback) {
        requestBound(null, api, callback);
    }

    /** Like request, but the answer is dropped once the owner (an activity) is destroyed. */
    public static <T> void requestBound(LifecycleOwner owner, IRequestApi api, SimpleHttpCallback<HttpData<T>> callback) {
        // Serialized on the calling thread, so later changes to the request object do not reach
        // the body.
        String body = GSON.toJson(api);
        Type type = answerType(callback);
        EXECUTOR.execute(() -> {
            // Any exception, from the connection, a non-200 status or Gson parsing, goes to onFail
            // instead of onSucceed.
            try {
                HttpData<T> data = GSON.fromJson(post(serverUrl + api.getApi(), body), type);
                deliver(owner, () -> callback.onSucceed(data));
            } catch (Exception e) {
                deliver(owner, () -> callback.onFail(e));
            }
        });
    }

    private static void deliver(LifecycleOwner owner, Runnable runnable) {
        MAIN.post(() -> {
            // The state is checked when the main thread runs the post, not when the reply arrived.
            if (owner == null || owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                runnable.run();
            }
        });
    }

    /** The HttpData type the callback's subclass names, such as HttpData&lt;Boolean&gt;. */
    private static Type answerType(Object callback) {
        // Walks up from the callback's class to the one declaring SimpleHttpCallback<X>; for an
        // anonymous new SimpleHttpCallback<HttpData<Boolean>>(...){} that is the anonymous class
        // itself, giving HttpData<Boolean>.
        for (Class<?> c = callback.getClass(); c != null; c = c.getSuperclass()) {
            Type superType = c.getGenericSuperclass();
            if (superType instanceof ParameterizedType
                    && ((ParameterizedType) superType).getRawType() == SimpleHttpCallback.class) {
                return ((ParameterizedType) superType).getActualTypeArguments()[0];
            }
        }
        // A callback that is not subclassed names no type, so Gson parses into raw HttpData and
        // the payload's type is not known.
        return HttpData.class;
    }

    private static String post(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // Any status other than 200 counts as a failure, without reading the body.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
