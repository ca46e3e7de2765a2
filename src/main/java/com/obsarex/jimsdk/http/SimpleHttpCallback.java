package com.obsarex.jimsdk.http;

/** Callback of one API request, on the main thread; what subclasses do not override goes to the listener. */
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
