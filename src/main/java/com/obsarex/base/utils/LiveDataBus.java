package com.obsarex.base.utils;

import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

/** App-wide LiveData channels by name: observers stop with their screen; a new one gets the last value. */
public final class LiveDataBus {

    private static final LiveDataBus INSTANCE = new LiveDataBus();

    private final Map<String, MutableLiveData<Object>> channels = new HashMap<>();

    private LiveDataBus() {
    }

    public static LiveDataBus get() {
        return INSTANCE;
    }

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
