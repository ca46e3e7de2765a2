/*
 * Turns any request failure into the same generic "request failed" toast, whatever the exception
 * is.
 */
package com.obsarex.base.http;

import com.obsarex.base.R;
import com.obsarex.base.utils.ToastUtil;

public final class HttpExceptionHandler {

    private HttpExceptionHandler() {
    }

    public static void handle(Exception e) {
        ToastUtil.showToast(R.string.base_request_fail);
    }
}
