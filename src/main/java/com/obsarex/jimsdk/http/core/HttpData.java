package com.obsarex.jimsdk.http.core;

/**
 * The server's answer to an API request: a business code (200 is success), its message and the
 * payload.
 */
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
