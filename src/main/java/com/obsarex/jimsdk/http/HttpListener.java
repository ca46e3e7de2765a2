package com.obsarex.jimsdk.http;

import android.util.Log;

/** Default handling of an API answer: a failure is logged. */
public class HttpListener<T> {

    public void onSucceed(T result) {
    }

    public void onFail(Exception e) {
        Log.w("HttpListener", "request failed", e);
    }
}
