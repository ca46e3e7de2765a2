package com.obsarex.im.chat.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.obsarex.im.chat.bean.EmojiBean;
import com.obsarex.im.chat.bean.EmojiPackage;
import com.obsarex.im.chat.bean.StickersBean;
import com.obsarex.im.chat.fragment.EmojiPageFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The emoji panel's pages, one per package of the shared list. */
public class EmojiFragmentAdapter extends FragmentStateAdapter {

    private final EmojiFragmentAdapterListener listener;
    private final List<EmojiPackage> packages;
    private final Map<Integer, EmojiPageFragment> pages = new HashMap<>();

    public EmojiFragmentAdapter(AppCompatActivity activity, EmojiFragmentAdapterListener listener, List<EmojiPackage> packages) {
        super(activity);
        this.listener = listener;
        this.packages = packages;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        EmojiPageFragment page = new EmojiPageFragment();
        page.listener = listener;
        page.emojiPackage = packages.get(position);
        pages.put(position, page);
        return page;
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    /** Rebinds every created page to the package now at its position. */
    public void refreshPages() {
        for (int position : pages.keySet()) {
            refreshPage(position);
        }
    }

    /** Rebinds the page at position, when created, to the package now there. */
    public void refreshPage(int position) {
        EmojiPageFragment page = pages.get(position);
        if (page != null && position < packages.size()) {
            page.bind(packages.get(position));
        }
    }

    public interface EmojiFragmentAdapterListener {
        void onEmojiClick(View v, EmojiBean item);

        /** The delete key: remove the char before the cursor. */
        void onDeleteClick();

        void onStickerClick(StickersBean stickers);
    }
}
