package com.obsarex.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.blankj.utilcode.util.Utils;
import com.google.gson.reflect.TypeToken;
import com.obsarex.base.http.api.GroupActiveConfigurationApi;
import com.obsarex.base.http.api.UserInfoApi;
import com.obsarex.jimsdk.http.HttpEngine;
import com.obsarex.jimsdk.model.BootInfo;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

/** Stored state (signed-in user, server boot config and switches) in SharedPreferences, plus runtime feature flags. */
public final class SpManager {

    /** Global translate switch: shows the chat's translate button. */
    public static boolean translateSwitch = true;
    /** Pinning messages in group chats is offered. */
    public static boolean groupMsgTopEnabled = true;
    /** Pinning messages in one-to-one chats is offered. */
    public static boolean singleMsgTopEnabled = true;
    /** The file-helper chat is available; when turned off, its open screen closes. */
    public static boolean showFileHelper = true;

    private static final SpManager INSTANCE = new SpManager();

    private SpManager() {
    }

    public static SpManager getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs() {
        // Taken fresh each time: the Application (and under tests its preferences) can change.
        return Utils.getApp().getSharedPreferences("sp_manager", Context.MODE_PRIVATE);
    }

    private static <T> T readJson(String key, Type type) {
        String json = prefs().getString(key, null);
        return json == null ? null : GsonUtils.getGson().fromJson(json, type);
    }

    private static void writeJson(String key, Object value) {
        prefs().edit().putString(key, value == null ? null : GsonUtils.getGson().toJson(value)).apply();
    }

    /** The signed-in user, or null before login. */
    public UserInfoApi.UserInfo getUserInfo() {
        return readJson("userInfo", UserInfoApi.UserInfo.class);
    }

    public void setUserInfo(UserInfoApi.UserInfo userInfo) {
        writeJson("userInfo", userInfo);
    }

    /** The server's boot config, or null before the first boot request. */
    public BootInfo getBootInfo() {
        return readJson("bootInfo", BootInfo.class);
    }

    public void setBootInfo(BootInfo bootInfo) {
        writeJson("bootInfo", bootInfo);
    }

    /** Target size in KB for compressing picked images, as a number string. */
    public String getCompressSize() {
        return prefs().getString("compressSize", "200");
    }

    public boolean isDeleteEnabled() {
        return prefs().getBoolean("deleteEnabled", true);
    }

    public boolean isDeleteAllEnabled() {
        return prefs().getBoolean("deleteAllEnabled", true);
    }

    /** Domains the network check tries; without a stored list, the app server's host and port. */
    public List<String> getDetectionDomains() {
        List<String> domains = readJson("detectionDomains", new TypeToken<List<String>>() {
        }.getType());
        return domains != null ? domains : Collections.singletonList(Uri.parse(HttpEngine.getServerUrl()).getAuthority());
    }

    /** "false" when the user may only read; never null. */
    public String getSpeakPermission() {
        return prefs().getString("speakPermission", "true");
    }

    public GroupActiveConfigurationApi.Result getGroupActiveConfig() {
        return readJson("groupActiveConfig", GroupActiveConfigurationApi.Result.class);
    }

    public boolean isFileMenuEnabled() {
        return prefs().getBoolean("fileMenuEnabled", true);
    }

    public boolean isImageMenuEnabled() {
        return prefs().getBoolean("imageMenuEnabled", true);
    }
}
