package com.obsarex.im.chat.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/** Layout manager of the message list: a vertical LinearLayoutManager. */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }
}
