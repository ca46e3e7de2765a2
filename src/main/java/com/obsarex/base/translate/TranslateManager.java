package com.obsarex.base.translate;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;
import com.obsarex.base.utils.GsonUtils;
import com.obsarex.base.utils.LiveDataBus;

/** Per user and chat translate configs, for sending and for receiving, in SharedPreferences. */
public final class TranslateManager {

    private static final TranslateManager INSTANCE = new TranslateManager();

    private TranslateManager() {
    }

    public static TranslateManager getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs() {
        return Utils.getApp().getSharedPreferences("translate_config", Context.MODE_PRIVATE);
    }

    private static String key(String direction, String userUid, String chatId) {
        return direction + "_" + userUid + "_" + chatId;
    }

    private static TranslateEntity read(String key) {
        String json = prefs().getString(key, null);
        return json == null ? null : GsonUtils.getGson().fromJson(json, TranslateEntity.class);
    }

    public TranslateEntity getSendTranslateEntity(String userUid, String chatId) {
        return read(key("send", userUid, chatId));
    }

    public TranslateEntity getReceiveTranslateEntity(String userUid, String chatId) {
        return read(key("receive", userUid, chatId));
    }

    public void saveReceiveTranslateEntity(String userUid, String chatId, TranslateEntity entity) {
        prefs().edit().putString(key("receive", userUid, chatId), GsonUtils.getGson().toJson(entity)).apply();
    }

    /** Turns translation before sending on or off for the chat; returns the stored send config. */
    public TranslateEntity switchSendTranslate(String userUid, String chatId, boolean open) {
        TranslateEntity entity = getSendTranslateEntity(userUid, chatId);
        if (entity == null) {
            entity = new TranslateEntity();
        }
        entity.setOpenTranslate(open);
        saveSendTranslateEntity(userUid, chatId, entity);
        return entity;
    }

    public void saveSendTranslateEntity(String userUid, String chatId, TranslateEntity entity) {
        prefs().edit().putString(key("send", userUid, chatId), GsonUtils.getGson().toJson(entity)).apply();
    }

    /** Has the chat's open screens reload its config (bus channel "updateChatSendTranslateConfig"). */
    public void fetchTranslateConfig(String userUid, String chatId) {
        LiveDataBus.get().getTypedChannel("updateChatSendTranslateConfig", String.class).postValue(chatId);
    }

    /** Drops the chat's receive config (and send config when clearSend), so the user's default applies again. */
    public void clearTranslateCache(String userUid, String chatId, boolean clearSend) {
        SharedPreferences.Editor editor = prefs().edit().remove(key("receive", userUid, chatId));
        if (clearSend) {
            editor.remove(key("send", userUid, chatId));
        }
        editor.apply();
    }
}
