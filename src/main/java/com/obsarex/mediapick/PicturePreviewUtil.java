package com.obsarex.mediapick;

import android.app.Activity;
import android.text.TextUtils;

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Full-screen preview of a chat's pictures and videos, through PictureSelector. */
public final class PicturePreviewUtil {

    private PicturePreviewUtil() {
    }

    /** Shows the items from startIndex on (past the end: the last); a downloaded file instead of its url. */
    public static void preview(Activity activity, List<PreviewModel> models, int startIndex) {
        ArrayList<LocalMedia> media = new ArrayList<>();
        for (PreviewModel model : models) {
            boolean local = !TextUtils.isEmpty(model.localPath) && new File(model.localPath).exists();
            media.add(LocalMedia.generateHttpAsLocalMedia(local ? model.localPath : model.url,
                    model.isVideo ? "video/mp4" : "image/jpeg"));
        }
        PictureSelector.create(activity)
                .openPreview()
                .setImageEngine(GlideEngine.INSTANCE)
                .startActivityPreview(Math.min(startIndex, media.size() - 1), false, media);
    }
}
