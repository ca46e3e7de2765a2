package com.obsarex.im.chat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.obsarex.base.http.api.UserInfoApi;
import com.obsarex.base.utils.SpManager;
import com.obsarex.im.chat.R;
import com.obsarex.jimsdk.http.HttpEngine;
import com.obsarex.jimsdk.jetim.model.MessageModel;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgBaseContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgFileContent;

import java.io.File;

/** Reads a message's facts for display: media paths, URLs, file facts, quote text. */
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

    /** (remote address, playable path): the local file when it exists here, else the remote address. */
    public static Pair<String, String> getMediaPaths(MessageModel messageModel) {
        MsgBaseContent content = messageModel.getMessageTypeBaseModel();
        String remote = content == null ? "" : formatUrl(content.getMediaUrl());
        String local = content == null ? null : content.getLocalPath();
        boolean hasLocal = !TextUtils.isEmpty(local) && new File(local).exists();
        return new Pair<>(remote, hasLocal ? local : remote);
    }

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

    /** Shows text + suffix in at most maxLines: too long, the text is ellipsized so the suffix stays; call once laid out. */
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

    /** Read indicator of a message read by some of its recipients: a ring filled to the read share. */
    public static Bitmap createReadRingBitmap(Context context, long total, long read) {
        int size = SizeUtils.dp2px(12);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        paint.setStyle(Paint.Style.STROKE);
        RectF oval = new RectF(1, 1, size - 1, size - 1);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawOval(oval, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawArc(oval, -90, total <= 0 ? 0 : 360f * read / total, true, paint);
        return bitmap;
    }

    /** Bubble image: sized from w/h (see load), cropped, rounded corners. */
    public static void loadBubbleImage(ImageView view, View bubble, String url, float w, float h, boolean fromSelf) {
        load(view, url, w, h, SizeUtils.dp2px(8), true);
    }

    /** Shape image: sized from w/h, cropped, with the given corner radius. */
    public static void loadShapeImage(ImageView view, View bubble, String url, float w, float h, boolean fromSelf, float radius) {
        load(view, url, w, h, radius, true);
    }

    /** Stretched image: sized from w/h, the whole picture stretched in, with the given corner radius. */
    public static void loadStretchImage(ImageView view, View bubble, String url, float w, float h, boolean fromSelf, float radius) {
        load(view, url, w, h, radius, false);
    }

    /** Mask image (stickers): sized from w/h, the whole picture stretched in, square corners. */
    public static void loadMaskImage(ImageView view, View bubble, String url, float w, float h, boolean fromSelf) {
        load(view, url, w, h, 0, false);
    }

    /** The long side scaled to dp_180, the short one at least dp_85; an unknown size is the largest square. */
    private static void load(ImageView view, String url, float w, float h, float radius, boolean crop) {
        float max = view.getResources().getDimension(R.dimen.dp_180);
        float min = view.getResources().getDimension(R.dimen.dp_85);
        float scale = w > 0 && h > 0 ? max / Math.max(w, h) : 0;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = (int) (scale > 0 ? Math.max(w * scale, min) : max);
        params.height = (int) (scale > 0 ? Math.max(h * scale, min) : max);
        view.setLayoutParams(params);
        view.setScaleType(crop ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_XY);
        RequestOptions options = new RequestOptions().placeholder(R.drawable.error_image_icon).error(R.drawable.error_image_icon);
        if (radius >= 1) {
            options = options.transform(crop ? new CenterCrop() : new FitCenter(), new RoundedCorners((int) radius));
        }
        Glide.with(view).load(url).apply(options).into(view);
    }

    /** Hears taps on a URL inside a message text. */
    public interface OnUrlMsgSpanClickListener {
        void onUrlSpanClick(String url);
    }

    private static int lineCount(CharSequence text, TextPaint paint, int width) {
        return new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false).getLineCount();
    }

    /** (name, uid) of the sender, the signed-in user for own messages; the flag (true from the file helper) changes nothing. */
    public static Pair<String, String> getSenderInfo(MessageModel messageModel, boolean flag) {
        if (messageModel.isMeSend()) {
            UserInfoApi.UserInfo me = SpManager.getInstance().getUserInfo();
            return new Pair<>(me == null ? "" : me.getNickname(), UserInfoUtil.getCurrentUserId());
        }
        return new Pair<>(messageModel.getSenderNickName(), messageModel.getSenderId());
    }
}
