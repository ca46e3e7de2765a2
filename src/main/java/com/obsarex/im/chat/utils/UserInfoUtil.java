package com.obsarex.im.chat.utils;

import com.obsarex.base.http.api.UserInfoApi;
import com.obsarex.base.utils.SpManager;

public final class UserInfoUtil {

    private UserInfoUtil() {
    }

    /** Uid of the signed-in user, "" when no user is stored. */
    public static String getCurrentUserId() {
        UserInfoApi.UserInfo userInfo = SpManager.getInstance().getUserInfo();
        return userInfo == null || userInfo.getUserUid() == null ? "" : userInfo.getUserUid();
    }
}
