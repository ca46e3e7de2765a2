/*
 * Binding for the file detail screen: the private constructor looks up the eleven child views by
 * id and keeps them in final fields, and inflate builds an unattached LinearLayout root and wraps
 * it, so callers get the root through getRoot and direct references to each view.
 */
package com.obsarex.im.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.obsarex.im.chat.R;

/** View binding of activity_file_detail, written as the build would generate it. */
public final class ActivityFileDetailBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final LinearLayout areaTvProgress;
    /**
     * btDownload is typed FrameLayout, so the layout's bt_download element must be one or the
     * assignment throws ClassCastException.
     */
    public final FrameLayout btDownload;
    public final ImageView ivThumbFile;
    public final ProgressBar pbDownloadProgress;
    public final TextView tvDownloadProgress;
    public final TextView tvFileExtension;
    public final TextView tvFileName;
    public final TextView tvFileSize;
    public final TextView tvNotSupport;
    public final TextView tvProgressSize;
    public final TextView tvProgressTotal;

    /**
     * Lookups happen once here; an id absent from the layout leaves its field null rather than
     * failing.
     */
    private ActivityFileDetailBinding(LinearLayout rootView) {
        this.rootView = rootView;
        areaTvProgress = rootView.findViewById(R.id.area_tv_progress);
        btDownload = rootView.findViewById(R.id.bt_download);
        ivThumbFile = rootView.findViewById(R.id.iv_thumb_file);
        pbDownloadProgress = rootView.findViewById(R.id.pb_download_progress);
        tvDownloadProgress = rootView.findViewById(R.id.tv_download_progress);
        tvFileExtension = rootView.findViewById(R.id.tv_file_extension);
        tvFileName = rootView.findViewById(R.id.tv_file_name);
        tvFileSize = rootView.findViewById(R.id.tv_file_size);
        tvNotSupport = rootView.findViewById(R.id.tv_not_support);
        tvProgressSize = rootView.findViewById(R.id.tv_progress_size);
        tvProgressTotal = rootView.findViewById(R.id.tv_progress_total);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityFileDetailBinding inflate(LayoutInflater inflater) {
        // With no parent given, the caller must attach the root; a root element other than
        // LinearLayout makes the cast throw.
        return new ActivityFileDetailBinding((LinearLayout) inflater.inflate(R.layout.activity_file_detail, null, false));
    }
}
