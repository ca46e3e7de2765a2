package com.obsarex.im.chat;

import android.app.Application;

import com.arialyy.aria.core.Aria;
import com.blankj.utilcode.util.Utils;
import com.obsarex.base.http.api.UserInfoApi;
import com.obsarex.base.utils.SpManager;
import com.obsarex.jimsdk.http.HttpEngine;
import com.owen.im.OIM;

/**
 * The app's Application: initialises what the screens rely on, with the server address taken
 * from the one setting R.string.server_url, and reconnects the user the login stored.
 */
public class ChatApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        HttpEngine.init(getString(R.string.server_url));
        Aria.init(this);
        OIM.getInstance().init(this, getString(R.string.server_url));
        UserInfoApi.UserInfo user = SpManager.getInstance().getUserInfo();
        if (user != null) {
            OIM.getInstance().login(user.getUserUid(), user.getNickname());
        }
    }
}
