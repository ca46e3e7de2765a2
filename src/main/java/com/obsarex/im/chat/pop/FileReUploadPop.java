/*
 * Bottom sheet built on the shared bottom-list layout. It sets the title and adds a single row
 * that, when tapped, closes the sheet and asks the listener to upload the failed file again;
 * without a listener the row only closes the sheet.
 */
package com.obsarex.im.chat.pop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lxj.xpopup.core.BottomPopupView;
import com.obsarex.im.chat.R;

/** Bottom popup for a file message that failed to upload: one row that uploads it again. */
public class FileReUploadPop extends BottomPopupView {

    public interface OnReUploadListener {
        void onReUpload();
    }

    private OnReUploadListener onReUploadListener;

    public FileReUploadPop(Context context) {
        super(context);
    }

    public FileReUploadPop setOnReUploadListener(OnReUploadListener listener) {
        onReUploadListener = listener;
        return this;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_bottom_list;
    }

    @Override
    protected void onCreate() {
        // The shared layout holds the row container and the title under the platform's standard
        // list and title ids.
        ViewGroup list = findViewById(android.R.id.list);
        TextView row = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.pop_bottom_list_item, list, false);
        row.setText(R.string.screens_reupload);
        row.setOnClickListener(v -> {
            dismiss();
            if (onReUploadListener != null) {
                onReUploadListener.onReUpload();
            }
        });
        list.addView(row);
        ((TextView) findViewById(android.R.id.title)).setText(R.string.screens_reupload_title);
    }
}
