/*
 * Shows translate channels or languages in the platform's single-choice row. The public selected
 * field holds the ticked entry. Each row's check mark is worked out on bind, so callers set
 * selected and then notify the adapter to redraw.
 */
package com.obsarex.im.chat.adapter;

import android.widget.CheckedTextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/** A single-choice list of translate channels or languages. */
public class TranslateModifyRvAdapter extends BaseQuickAdapter<TranslateModifyRvAdapter.ModifyVO, BaseViewHolder> {

    /** The ticked entry, or null. */
    public ModifyVO selected;

    public TranslateModifyRvAdapter(List<ModifyVO> data) {
        super(android.R.layout.simple_list_item_single_choice, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, ModifyVO item) {
        CheckedTextView text = holder.getView(android.R.id.text1);
        text.setText(item.getName());
        // The comparison is by identity, not by code, so selected must be one of this list's own
        // objects; an equal copy stays unticked.
        text.setChecked(item == selected);
    }

    /** A channel or language: shown name and code. */
    public static class ModifyVO {
        private String name;
        private String code;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }
}
