/*
 * Sends requests through HttpEngine to a local test server and checks both callback paths. A path
 * with a registered handler answers, and onSucceed receives the parsed HttpData on the main
 * thread. A path without a handler ends in onFail. Each request type supplies its path through
 * getApi.
 */
package com.obsarex.jimsdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.obsarex.jimsdk.http.core.HttpData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class HttpEngineTest {

    /** A request whose path is chosen by the test; only "name" is sent. */
    static class GreetApi implements IRequestApi {
        final transient String path;
        final String name = "Ann";

        GreetApi(String path) {
            this.path = path;
        }

        @Override
        public String getApi() {
            return path;
        }
    }

    @Test
    public void answerDataArrivesOnTheMainThread() {
        // The nanoTime suffix gives each run its own path, so no handler registered earlier on the
        // same server can answer. The handler reads "name" from the JSON body, so "Ann" yields
        // "hello Ann".
        String path = "test/jimsdk/greet" + System.nanoTime();
        TestSupport.startServer().api(path, body -> "hello " + body.get("name").getAsString());
        AtomicReference<HttpData<String>> answer = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();

        HttpEngine.request(new GreetApi(path), new SimpleHttpCallback<HttpData<String>>(new HttpListener<>()) {
            @Override
            public void onSucceed(HttpData<String> result) {
                thread.set(Thread.currentThread());
                answer.set(result);
            }
        });
        // onSucceed runs asynchronously, so the test waits until the answer is stored before
        // asserting.
        TestSupport.waitFor(() -> answer.get() != null);

        assertTrue(answer.get().isSuccess());
        assertEquals("hello Ann", answer.get().getData());
        // Comparing the callback's thread with the main looper's thread shows that results are
        // delivered on the main thread.
        assertEquals(Looper.getMainLooper().getThread(), thread.get());
    }

    @Test
    public void unknownPathReachesOnFail() {
        // No handler is registered for the path below; the test only waits for onFail to record an
        // exception and makes no other assertion.
        TestSupport.startServer();
        AtomicReference<Exception> failure = new AtomicReference<>();

        HttpEngine.request(new GreetApi("test/jimsdk/no-such-api"), new SimpleHttpCallback<HttpData<String>>(new HttpListener<>()) {
            @Override
            public void onFail(Exception e) {
                failure.set(e);
            }
        });
        TestSupport.waitFor(() -> failure.get() != null);
    }
}
