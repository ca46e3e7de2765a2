package com.obsarex.mediapick;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.thread.PictureThreadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** Picking pictures and videos to send, through PictureSelector. */
public final class PictureSelectorUtil {

    private static final String TAG = "PictureSelectorUtil";

    private PictureSelectorUtil() {
    }

    /** Opens the gallery for pictures and videos; pictures over compressSize KB are re-encoded as JPEG. */
    public static void openGallery(Activity activity, long compressSize, SelectImageListener listener) {
        PictureSelector.create(activity)
                .openGallery(SelectMimeType.ofAll())
                .setImageEngine(GlideEngine.INSTANCE)
                .setCompressEngine(compressEngine(compressSize * 1024))
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        listener.onSelected(result);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /** Compresses off the main thread; results go to PictureSelector keyed by its path of the pick (content URI or file path). */
    private static CompressFileEngine compressEngine(long maxBytes) {
        return (context, sources, call) -> PictureThreadUtils.executeByIo(new PictureThreadUtils.SimpleTask<Map<String, String>>() {
            @Override
            public Map<String, String> doInBackground() {
                Map<String, String> results = new LinkedHashMap<>();
                for (Uri uri : sources) {
                    String key = "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString();
                    results.put(key, compress(context, uri, maxBytes));
                }
                return results;
            }

            @Override
            public void onSuccess(Map<String, String> results) {
                for (Map.Entry<String, String> entry : results.entrySet()) {
                    call.onCallback(entry.getKey(), entry.getValue());
                }
            }
        });
    }

    /** The path of the compressed copy, or null when the picture is small enough or unreadable. */
    private static String compress(Context context, Uri uri, long maxBytes) {
        try {
            File source = copyIfNeeded(context, uri, "source");
            if (source.length() <= maxBytes) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(source.getPath());
            if (bitmap == null) {
                return null;
            }
            File target = new File(pickDir(context), "compress_" + System.nanoTime() + ".jpg");
            try (OutputStream out = new FileOutputStream(target)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            return target.getPath();
        } catch (IOException e) {
            Log.w(TAG, "compress failed for " + uri, e);
            return null;
        }
    }

    /** The file of a pick: the compressed copy, the real path when readable, else a copy of its content. */
    public static File getMediaFile(Context context, LocalMedia media) {
        String path = media.isCompressed() ? media.getCompressPath() : media.getRealPath();
        if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
            return new File(path);
        }
        try {
            return copyIfNeeded(context, Uri.parse(media.getPath()), media.getFileName());
        } catch (IOException e) {
            Log.w(TAG, "cannot read the pick " + media.getPath(), e);
            return null;
        }
    }

    /** The first frame of a video as a JPEG file, or null when no frame can be read. */
    public static File getVideoCover(Context context, File video) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(video.getPath());
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame == null) {
                return null;
            }
            File cover = new File(pickDir(context), "cover_" + video.getName() + ".jpg");
            try (OutputStream out = new FileOutputStream(cover)) {
                frame.compress(Bitmap.CompressFormat.JPEG, 85, out);
            }
            return cover;
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "no cover for " + video, e);
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // Nothing is left to free.
            }
        }
    }

    /** A file URI as its file; a content URI copied into the cache under the name (scoped storage gives no path). */
    private static File copyIfNeeded(Context context, Uri uri, String name) throws IOException {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        // A folder of its own keeps the picked name, which a file message shows.
        File dir = new File(pickDir(context), String.valueOf(System.nanoTime()));
        dir.mkdirs();
        File copy = new File(dir, name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                throw new IOException("no content at " + uri);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return copy;
    }

    private static File pickDir(Context context) {
        File dir = new File(context.getCacheDir(), "mediapick");
        dir.mkdirs();
        return dir;
    }
}
