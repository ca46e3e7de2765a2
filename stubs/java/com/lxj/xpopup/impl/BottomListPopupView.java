// Stand-in for the XPopup popup library's bottom list (not served).
package com.lxj.xpopup.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

/** Container layout: ViewGroup android:id/list, optional TextView android:id/title; rows: TextView android:id/text1. */
public class BottomListPopupView extends BottomPopupView {
    private final int layoutId;
    private final int itemLayoutId;
    private final String title;
    private final String[] data;
    private final OnSelectListener listener;

    public BottomListPopupView(Context context, int layoutId, int itemLayoutId, String title, String[] data,
                               OnSelectListener listener) {
        super(context);
        this.layoutId = layoutId;
        this.itemLayoutId = itemLayoutId;
        this.title = title;
        this.data = data;
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return layoutId;
    }

    @Override
    protected void onCreate() {
        TextView titleView = findViewById(android.R.id.title);
        if (titleView != null) {
            titleView.setText(title);
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
        ViewGroup list = findViewById(android.R.id.list);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < data.length; i++) {
            int position = i;
            View row = inflater.inflate(itemLayoutId, list, false);
            ((TextView) row.findViewById(android.R.id.text1)).setText(data[i]);
            // A row tap dismisses first, so the Builder callback's h runs before onSelect;
            // XPopup's own list calls onSelect before it dismisses.
            row.setOnClickListener(v -> {
                dismiss();
                if (listener != null) {
                    listener.onSelect(position, data[position]);
                }
            });
            list.addView(row);
        }
    }
}
