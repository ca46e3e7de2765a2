package com.obsarex.jimsdk.http;

/**
 * Callback of one API request, called on the main thread. Subclasses override what they handle;
 * the rest goes to the wrapped listener.
 */
public class SimpleHttpCallback<T> {

    private final HttpListener<T> listener;

    public SimpleHttpCallback(HttpListener<T> listener) {
        this.listener = listener;
    }

    public void onSucceed(T result) {
        if (listener != null) {
            listener.onSucceed(result);
        }
    }

    public void onFail(Exception e) {
        if (listener != null) {
            listener.onFail(e);
        }
    }
}
