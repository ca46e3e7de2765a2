package com.obsarex.im.chat.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.obsarex.im.chat.R;

/** The pin bar's indicator: one bar per pin of the pager it follows, the selected one highlighted. */
public class MsgTopIndicatorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ChatSuspensionMsgTopAdapter pins;
    private int selectedPosition;
    private boolean fileHelperMode;
    private String avatar;
    private String nickname;

    /** Follows pins: every change of its list redraws the bars. */
    public MsgTopIndicatorAdapter(ChatSuspensionMsgTopAdapter pins) {
        this.pins = pins;
        pins.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                selectedPosition = Math.max(0, Math.min(selectedPosition, pins.getItemCount() - 1));
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                onChanged();
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                onChanged();
            }
        });
    }

    /** Index of the highlighted pin. */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    /** Highlights the pin at position. */
    public void setSelectedPosition(int position) {
        notifyItemChanged(selectedPosition);
        selectedPosition = position;
        notifyItemChanged(position);
    }

    /** A file-helper chat has no pins: no bars. */
    public void setFileHelperMode(boolean fileHelperMode) {
        this.fileHelperMode = fileHelperMode;
        notifyDataSetChanged();
    }

    /** The chat's avatar URL (kept; the bars draw no picture). */
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /** The chat's name, read out with each bar. */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public int getItemCount() {
        return fileHelperMode ? 0 : pins.getItemCount();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View bar = new View(parent.getContext());
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(SizeUtils.dp2px(16f), SizeUtils.dp2px(3f));
        params.setMargins(4, 8, 4, 8);
        bar.setLayoutParams(params);
        return new RecyclerView.ViewHolder(bar) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setBackgroundColor(ColorUtils.getColor(position == selectedPosition ? R.color.colorPrimary : R.color.popups_secondary));
        holder.itemView.setContentDescription(nickname + " " + (position + 1) + "/" + getItemCount());
    }
}
