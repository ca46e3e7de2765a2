/*
 * Shows one page of the emoji panel as a grid built in code. A sticker package becomes a
 * four-column grid of its stickers, and any other package becomes a seven-column grid of every
 * built-in emoji followed by a delete key. The caller sets listener and emojiPackage, or calls
 * bind, possibly before the view exists; onCreateView then binds whatever package is stored, and a
 * later bind rebuilds the grid in place. Taps go straight to listener, so it must be set before
 * the first tap.
 */
package com.obsarex.im.chat.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsarex.im.chat.adapter.EmojiFragmentAdapter;
import com.obsarex.im.chat.adapter.QuickEmojiAdapter;
import com.obsarex.im.chat.adapter.StickerGridAdapter;
import com.obsarex.im.chat.bean.BigEmojiPackage;
import com.obsarex.im.chat.bean.EmojiBean;
import com.obsarex.im.chat.bean.EmojiPackage;
import com.obsarex.im.chat.view.emoji.EmojiInputFilter;

import java.util.ArrayList;
import java.util.List;

/** One page of the emoji panel: every emoji and the delete key, or a package's stickers. */
public class EmojiPageFragment extends Fragment {

    public EmojiFragmentAdapter.EmojiFragmentAdapterListener listener;
    public EmojiPackage emojiPackage;
    private RecyclerView grid;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        grid = new RecyclerView(inflater.getContext());
        // bind may already have run before the view existed and returned early; this call replays
        // it with the stored package.
        bind(emojiPackage);
        return grid;
    }

    /** Shows the package (once the view exists). */
    public void bind(EmojiPackage emojiPackage) {
        this.emojiPackage = emojiPackage;
        // Before onCreateView there is no grid, so only the package is kept for later.
        if (grid == null) {
            return;
        }
        if (emojiPackage instanceof BigEmojiPackage) {
            // The stickers are copied into a new list, so the adapter does not share the package's
            // own list.
            StickerGridAdapter adapter = new StickerGridAdapter(new ArrayList<>(((BigEmojiPackage) emojiPackage).stickers));
            adapter.setOnItemClickListener((a, v, position) -> listener.onStickerClick(adapter.getItem(position)));
            grid.setLayoutManager(new GridLayoutManager(getContext(), 4));
            grid.setAdapter(adapter);
            return;
        }
        List<EmojiBean> emojis = new ArrayList<>();
        for (int i = 0; i < EmojiInputFilter.emojiResIds.length; i++) {
            emojis.add(new EmojiBean(EmojiInputFilter.emojiResIds[i], 1, i));
        }
        // The delete key is added last, with type 2 and index -1. The click handler tells it apart
        // only by position, so it must stay the final item: with, say, 10 emoji ids the list has
        // 11 items and position 10 is delete.
        emojis.add(new EmojiBean(android.R.drawable.ic_input_delete, 2, -1));
        QuickEmojiAdapter adapter = new QuickEmojiAdapter(emojis);
        adapter.setOnItemClickListener((a, v, position) -> {
            if (position == emojis.size() - 1) {
                listener.onDeleteClick();
            } else {
                listener.onEmojiClick(v, emojis.get(position));
            }
        });
        grid.setLayoutManager(new GridLayoutManager(getContext(), 7));
        grid.setAdapter(adapter);
    }
}
