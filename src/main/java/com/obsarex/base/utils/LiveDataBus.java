package com.obsarex.base.utils;

import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide event channels keyed by name. Each channel is a LiveData, so observers bound to a
 * screen stop with it, and a new observer gets the channel's last value.
 */
public final class LiveDataBus {

    private static final LiveDataBus INSTANCE = new LiveDataBus();

    private final Map<String, MutableLiveData<Object>> channels = new HashMap<>();

    private LiveDataBus() {
    }

    public static LiveDataBus get() {
        return INSTANCE;
    }

    /** The channel of key, made on first use. */
    public synchronized MutableLiveData<Object> getChannel(String key) {
        MutableLiveData<Object> channel = channels.get(key);
        if (channel == null) {
            channel = new MutableLiveData<>();
            channels.put(key, channel);
        }
        return channel;
    }

    /** The channel of key, typed by what its senders post (type only documents it). */
    @SuppressWarnings("unchecked")
    public <T> MutableLiveData<T> getTypedChannel(String key, Class<T> type) {
        return (MutableLiveData<T>) (MutableLiveData<?>) getChannel(key);
    }
}
