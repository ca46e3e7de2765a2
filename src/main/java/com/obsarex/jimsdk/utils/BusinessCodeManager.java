package com.obsarex.jimsdk.utils;

import android.text.TextUtils;

import com.blankj.utilcode.util.StringUtils;
import com.obsarex.jimsdk.R;

/** Texts in the user's language for the server's business codes. */
public final class BusinessCodeManager {

    private static final BusinessCodeManager INSTANCE = new BusinessCodeManager();

    private BusinessCodeManager() {
    }

    public static BusinessCodeManager getInstance() {
        return INSTANCE;
    }

    /** The text of a known code, else the server's own text, else a general one. */
    public String getErrorMessage(int code, String fallback) {
        switch (code) {
            case 40056:
                return StringUtils.getString(R.string.jimsdk_code_40056);
            case 40422:
                return StringUtils.getString(R.string.jimsdk_code_40422);
            default:
                return TextUtils.isEmpty(fallback) ? StringUtils.getString(R.string.jimsdk_code_unknown) : fallback;
        }
    }

    public String getCodeMessage(int code) {
        return getErrorMessage(code, null);
    }
}
