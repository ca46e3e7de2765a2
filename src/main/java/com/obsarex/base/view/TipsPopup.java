package com.obsarex.base.view;

import android.content.Context;
import android.widget.TextView;

import com.obsarex.base.R;
import com.obsarex.base.view.custom.CustomRightPrimaryPopup;

/** A centred notice with a title, a content text and a single confirm button. */
public class TipsPopup extends CustomRightPrimaryPopup {

    public TipsPopup(Context context, String title, String content) {
        super(context, null, context.getString(R.string.popups_confirm), title, content);
    }

    public void setContent(String content) {
        this.content = content;
        TextView contentView = findViewById(R.id.popup_content);
        if (contentView != null) {
            contentView.setText(content);
        }
    }
}
