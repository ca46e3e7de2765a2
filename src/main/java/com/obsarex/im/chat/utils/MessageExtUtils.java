package com.obsarex.im.chat.utils;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.TextView;

import com.obsarex.base.http.api.UserInfoApi;
import com.obsarex.base.utils.SpManager;
import com.obsarex.jimsdk.http.HttpEngine;
import com.obsarex.jimsdk.jetim.model.MessageModel;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgBaseContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgFileContent;

import java.io.File;

/**
 * Helpers that read a message's facts for display: media paths, URLs, file facts, quote text.
 */
public final class MessageExtUtils {

    private MessageExtUtils() {
    }

    /** A full address for a media URL: server-relative ones get the server address; null gives "". */
    public static String formatUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return url.startsWith("http://") || url.startsWith("https://") ? url : HttpEngine.getServerUrl() + url;
    }

    /** Download address of a file: a full URL as it is, otherwise a file id or path on the server's file store. */
    public static String getDownloadUrl(String idOrPath) {
        if (idOrPath != null && (idOrPath.startsWith("http://") || idOrPath.startsWith("https://"))) {
            return idOrPath;
        }
        return HttpEngine.getServerUrl() + "file/" + idOrPath;
    }

    /**
     * The media of a message as (remote address, playable path): the second is the local file when
     * it exists on this device, otherwise the remote address.
     */
    public static Pair<String, String> getMediaPaths(MessageModel messageModel) {
        MsgBaseContent content = messageModel.getMessageTypeBaseModel();
        String remote = content == null ? "" : formatUrl(content.getMediaUrl());
        String local = content == null ? null : content.getLocalPath();
        boolean hasLocal = !TextUtils.isEmpty(local) && new File(local).exists();
        return new Pair<>(remote, hasLocal ? local : remote);
    }

    /** (file name, size in bytes) of a file message. */
    public static Pair<String, Long> getFileNameAndSize(MessageModel messageModel) {
        MsgBaseContent content = messageModel.getMessageTypeBaseModel();
        if (content instanceof MsgFileContent) {
            MsgFileContent file = (MsgFileContent) content;
            return new Pair<>(file.getFileName() == null ? "" : file.getFileName(), file.getFileSize());
        }
        return new Pair<>("", 0L);
    }

    /** The text a quote of this message shows; singleLine joins its lines with spaces. */
    public static String getQuoteText(MessageModel messageModel, boolean singleLine) {
        MsgBaseContent content = messageModel.getMessageTypeBaseModel();
        String text = content == null ? "" : content.getDisplayText();
        return singleLine ? text.replace('\n', ' ') : text;
    }

    /**
     * Shows text followed by suffix in at most maxLines lines of the view: when it does not fit, the
     * text is cut and ellipsized so the suffix (a file extension, say) stays visible. Call it once
     * the view is laid out (callers post it); before that the whole text is shown.
     */
    public static void setTextKeepSuffix(TextView view, String text, String suffix, int maxLines) {
        if (view == null || text == null) {
            return;
        }
        String whole = text + suffix;
        int width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        if (width <= 0 || lineCount(whole, view.getPaint(), width) <= maxLines) {
            view.setText(whole);
            return;
        }
        // The longest cut of the text that still fits with the ellipsis and the suffix.
        int low = 0;
        int high = text.length();
        while (low < high) {
            int mid = (low + high + 1) / 2;
            if (lineCount(text.substring(0, mid) + "…" + suffix, view.getPaint(), width) <= maxLines) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }
        view.setText(text.substring(0, low) + "…" + suffix);
    }

    private static int lineCount(CharSequence text, TextPaint paint, int width) {
        return new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false).getLineCount();
    }

    /**
     * (name, uid) of a message's sender, the signed-in user for own messages. The flag (true from
     * the file helper) does not change the answer: every message here names its sender.
     */
    public static Pair<String, String> getSenderInfo(MessageModel messageModel, boolean flag) {
        if (messageModel.isMeSend()) {
            UserInfoApi.UserInfo me = SpManager.getInstance().getUserInfo();
            return new Pair<>(me == null ? "" : me.getNickname(), UserInfoUtil.getCurrentUserId());
        }
        return new Pair<>(messageModel.getSenderNickName(), messageModel.getSenderId());
    }
}
