package com.obsarex.im.chat.utils;

import android.content.Context;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.api.StickersMyApi;
import com.obsarex.im.chat.bean.BigEmojiPackage;
import com.obsarex.im.chat.bean.EmojiPackage;
import com.obsarex.im.chat.bean.StickersBean;
import com.obsarex.jimsdk.http.HttpEngine;
import com.obsarex.jimsdk.http.SimpleHttpCallback;
import com.obsarex.jimsdk.http.core.HttpData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The emoji panel's pages: the small emoji, the signed-in user's collected stickers and sticker packages. */
public final class EmojiManage {

    private static final EmojiManage INSTANCE = new EmojiManage();

    private String userUid = "";
    private final List<BigEmojiPackage> bigEmojiPackages = new CopyOnWriteArrayList<>();
    /** Shared by every collected-stickers page, so a page rebind shows additions. */
    private final List<StickersBean> collected = new CopyOnWriteArrayList<>();
    private final List<OnEmojiModifyListener> listeners = new CopyOnWriteArrayList<>();

    public static EmojiManage getInstance() {
        return INSTANCE;
    }

    /** Sets the signed-in user ("" when none); another user's stickers are dropped. */
    public void init(Context context, String userUid) {
        if (!userUid.equals(this.userUid)) {
            this.userUid = userUid;
            bigEmojiPackages.clear();
            collected.clear();
        }
    }

    /** The small-emoji page, the collected-stickers page and the game stickers, as a new list. */
    public static List<EmojiPackage> getEmojiPackages() {
        List<EmojiPackage> packages = getSimpleEmojiPackages();
        BigEmojiPackage collectedPackage = new BigEmojiPackage("collected", StringUtils.getString(R.string.emoji_package_collected));
        collectedPackage.stickers = INSTANCE.collected;
        packages.add(collectedPackage);
        packages.add(getGamePackage());
        return packages;
    }

    /** Finger guess (category "-10001", game type 1) and dice ("-10002", 2); each send draws its result. */
    private static BigEmojiPackage getGamePackage() {
        BigEmojiPackage games = new BigEmojiPackage("game", StringUtils.getString(R.string.emoji_package_game));
        int[] art = {R.drawable.game_finger_guess, R.drawable.game_dice};
        for (int type = 1; type <= 2; type++) {
            StickersBean sticker = new StickersBean();
            sticker.setCategoryId("-1000" + type);
            sticker.setGameType(type);
            sticker.setUrl("android.resource://" + Utils.getApp().getPackageName() + "/" + art[type - 1]);
            games.stickers.add(sticker);
        }
        return games;
    }

    /** The small-emoji page alone, as a new list. */
    public static List<EmojiPackage> getSimpleEmojiPackages() {
        List<EmojiPackage> packages = new ArrayList<>();
        packages.add(new EmojiPackage("emoji", StringUtils.getString(R.string.emoji_package_emoji)));
        return packages;
    }

    public List<BigEmojiPackage> getBigEmojiPackages() {
        return bigEmojiPackages;
    }

    /** Reloads the user's packages and collected stickers; done gets whether it worked (main thread). */
    public void loadBigEmojiPackages(Utils.Consumer<Boolean> done) {
        HttpEngine.request(new StickersMyApi(userUid), new SimpleHttpCallback<HttpData<StickersMyApi.Response>>(null) {
            @Override
            public void onSucceed(HttpData<StickersMyApi.Response> result) {
                if (result.isSuccess()) {
                    bigEmojiPackages.clear();
                    bigEmojiPackages.addAll(result.getData().packages);
                    collected.clear();
                    collected.addAll(result.getData().collected);
                }
                done.accept(result.isSuccess());
            }

            @Override
            public void onFail(Exception e) {
                done.accept(false);
            }
        });
    }

    /** Adds a sticker the server has collected for the user and tells the listeners. */
    public void addCollectedSticker(StickersBean sticker) {
        collected.removeIf(s -> s.getStickerId().equals(sticker.getStickerId()));
        collected.add(0, sticker);
        for (OnEmojiModifyListener listener : listeners) {
            listener.onEmojisChanged();
        }
    }

    public void addOnEmojiModifyListener(OnEmojiModifyListener listener) {
        listeners.add(listener);
    }

    public void removeOnEmojiModifyListener(OnEmojiModifyListener listener) {
        listeners.remove(listener);
    }

    public interface OnEmojiModifyListener {
        /** The set of packages changed: reload them. */
        void onPackagesChanged();

        /** The stickers of a package changed: redraw the page. */
        void onEmojisChanged();
    }
}
