package com.obsarex.base.http;

import com.obsarex.base.R;
import com.obsarex.base.utils.ToastUtil;

/** Common handling of a failed API request: tells the user. */
public final class HttpExceptionHandler {

    private HttpExceptionHandler() {
    }

    /** Shows a toast that the request failed. */
    public static void handle(Exception e) {
        ToastUtil.showToast(R.string.base_request_fail);
    }
}
