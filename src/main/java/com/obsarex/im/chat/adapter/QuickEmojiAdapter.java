/*
 * Binds each emoji bean to an item_emoji cell by setting the image from the bean's drawableRes
 * resource id. No other field of the bean is read, so every entry, including the delete key, needs
 * a valid drawable.
 */
package com.obsarex.im.chat.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.bean.EmojiBean;

import java.util.List;

/** A grid of emoji images (and the delete key). */
public class QuickEmojiAdapter extends BaseQuickAdapter<EmojiBean, BaseViewHolder> {

    public QuickEmojiAdapter(List<EmojiBean> data) {
        super(R.layout.item_emoji, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, EmojiBean item) {
        holder.setImageResource(R.id.iv_emoji, item.drawableRes);
    }
}
