/*
 * Binds each sticker to an item_sticker cell by loading the image at its URL through the shared
 * ImageLoader. The column count belongs to the caller's layout manager, for example four columns
 * on the package screen.
 */
package com.obsarex.im.chat.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.bean.StickersBean;
import com.obsarex.jimsdk.imageloader.ImageLoader;

import java.util.List;

/** A grid of sticker images (emoji panel pages, the sticker package screen, the search popup). */
public class StickerGridAdapter extends BaseQuickAdapter<StickersBean, BaseViewHolder> {

    public StickerGridAdapter(List<StickersBean> data) {
        super(R.layout.item_sticker, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, StickersBean item) {
        ImageLoader.getInstance().load(item.getUrl()).into(holder.getView(R.id.iv_sticker));
    }
}
