/*
 * Feeds a fragment pager with sticker mall pages. The page count and the tab titles both come from
 * pageTitles, and each page is a StickersMallFragment built from a mode number and the shared
 * stickerType. Titles are looked up by index, so the list needs one entry per page.
 */
package com.obsarex.im.chat.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.obsarex.im.chat.fragment.StickersMallFragment;

import java.util.List;

public class AcStickersMallPageAdapter extends FragmentPagerAdapter {

    public final List<String> pageTitles;

    public String stickerType;

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return pageTitles.get(position);
    }


    public AcStickersMallPageAdapter(@NonNull FragmentManager fm, List<String> pageTitles, String stickerType) {
        super(fm);
        this.pageTitles = pageTitles;
        this.stickerType = stickerType;
    }

    @Override
    public int getCount() {
        return pageTitles.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Position 0 gets mode 0 and every other position gets mode 1, so three titles give pages
        // with modes 0, 1 and 1.
        if (position == 0) {
            return StickersMallFragment.newInstance(0,stickerType);
        } else {
            return StickersMallFragment.newInstance(1,stickerType);
        }
    }
}
