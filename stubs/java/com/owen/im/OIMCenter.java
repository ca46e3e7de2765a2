// Stand-in for the IM client SDK (com.owen.im, not served by any registry).
package com.owen.im;

import com.owen.im.callback.interfaces.HistoryMessageCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Holds the history callback of each open chat. */
public final class OIMCenter {

    private static final OIMCenter INSTANCE = new OIMCenter();

    private final Map<String, HistoryMessageCallback> historyCallbacks = new ConcurrentHashMap<>();

    private OIMCenter() {
    }

    public static OIMCenter getInstance() {
        return INSTANCE;
    }

    public void addHistoryCallback(String chatId, HistoryMessageCallback callback) {
        historyCallbacks.put(chatId, callback);
    }

    public void removeHistoryCallback(String chatId) {
        historyCallbacks.remove(chatId);
    }

    /** The chat's history callback, or null (SDK-internal). */
    public HistoryMessageCallback getHistoryCallback(String chatId) {
        return historyCallbacks.get(chatId);
    }

    /** Forgets all callbacks (SDK-internal, on init). */
    public void reset() {
        historyCallbacks.clear();
    }
}
