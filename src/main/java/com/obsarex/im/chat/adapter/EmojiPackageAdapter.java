/*
 * Binds each emoji package to a tab in item_emoji_tab that shows its name. The tab's background
 * reads the package's own isSelect flag, so whoever changes the selection must update those flags
 * and notify the adapter to redraw.
 */
package com.obsarex.im.chat.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.bean.EmojiPackage;

import java.util.List;

/** The tab strip of the emoji panel, one tab per package, the selected one marked. */
public class EmojiPackageAdapter extends BaseQuickAdapter<EmojiPackage, BaseViewHolder> {

    public EmojiPackageAdapter(List<EmojiPackage> data) {
        super(R.layout.item_emoji_tab, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, EmojiPackage item) {
        holder.setText(R.id.tv_emoji_tab, item.name)
                .setBackgroundResource(R.id.tv_emoji_tab, item.isSelect ? R.color.emoji_tab_selected : android.R.color.transparent);
    }
}
