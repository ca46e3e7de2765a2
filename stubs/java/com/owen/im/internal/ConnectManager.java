// Stand-in for the IM client SDK (com.owen.im, not served by any registry).
package com.owen.im.internal;

import android.content.SharedPreferences;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.owen.im.OIM;
import com.owen.im.internal.listener.SimpleConnectListener;
import com.owen.im.utils.MMKVUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Long-polls the relay for the user's events from the last cursor; state on the main thread: 0 connecting, 1 connected, 2 error. */
public class ConnectManager {

    /** How long the relay may hold a pull open when nothing is waiting. */
    private static final int PULL_WAIT_MS = 20000;
    private static final int RETRY_MS = 2000;

    private final List<SimpleConnectListener> listeners = new CopyOnWriteArrayList<>();
    /** Bumped by each start and reset, so an older loop stops. */
    private volatile int generation;
    private volatile int state = -1;

    /** Also hears the current state at once if the link was started. */
    public void addConnectListener(SimpleConnectListener listener) {
        listeners.add(listener);
        int current = state;
        if (current >= 0) {
            OIM.runOnMain(() -> listener.onStateChanged(current));
        }
    }

    public void removeConnectListener(SimpleConnectListener listener) {
        listeners.remove(listener);
    }

    /** Stops the loop and forgets the listeners (SDK-internal, on init). */
    public synchronized void reset() {
        generation++;
        state = -1;
        listeners.clear();
    }

    /** Starts a new loop for the signed-in user (SDK-internal, on login). */
    public synchronized void start() {
        int gen = ++generation;
        state = -1;
        Thread thread = new Thread(() -> run(gen), "oim-link");
        thread.setDaemon(true);
        thread.start();
    }

    private void run(int gen) {
        OIM oim = OIM.getInstance();
        SharedPreferences prefs = MMKVUtil.getDefault();
        String cursorKey = "oim_pull_cursor_" + oim.userUid();
        long cursor = prefs.getLong(cursorKey, 0);
        // The first pull answers at once, so "connected" is reported as soon as the link works.
        int wait = 0;
        setState(gen, 0, null);
        while (gen == generation) {
            try {
                JsonObject body = new JsonObject();
                body.addProperty("after", cursor);
                body.addProperty("wait", wait);
                JsonObject data = oim.post("im/pull", body).getAsJsonObject();
                if (gen != generation) {
                    return;
                }
                setState(gen, 1, null);
                for (JsonElement element : data.getAsJsonArray("events")) {
                    JsonObject event = element.getAsJsonObject();
                    oim.getMessageManager().onEvent(event.get("kind").getAsString(), event.getAsJsonObject("message"));
                }
                cursor = data.get("cursor").getAsLong();
                prefs.edit().putLong(cursorKey, cursor).apply();
                wait = PULL_WAIT_MS;
            } catch (Exception e) {
                setState(gen, 2, String.valueOf(e));
                try {
                    Thread.sleep(RETRY_MS);
                } catch (InterruptedException interrupted) {
                    return;
                }
                setState(gen, 0, null);
            }
        }
    }

    private void setState(int gen, int newState, String info) {
        if (gen != generation || state == newState) {
            return;
        }
        state = newState;
        OIM.runOnMain(() -> {
            for (SimpleConnectListener listener : listeners) {
                listener.onStateChanged(newState);
                if (newState == 2) {
                    listener.onError(newState, info);
                }
            }
        });
    }
}
