package com.obsarex.jimsdk.http.core;

/** The server's answer: business code (200 success), message and payload. */
public class HttpData<T> {

    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return code == 200;
    }
}
