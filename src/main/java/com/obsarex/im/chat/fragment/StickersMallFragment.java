/*
 * Lists sticker packages in one tab of the sticker mall, chosen by the index argument. Index 0
 * fetches the mall's packages of stickerType from the server, and any other index shows the
 * packages the user already has from EmojiManage. Both paths start with an empty list and fill the
 * same adapter when their data arrives. Tapping a package opens StickersPackageActivity with the
 * host activity's chatId extra and the package id. Instances must come from newInstance, because
 * onCreateView reads its arguments with requireArguments.
 */
package com.obsarex.im.chat.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsarex.im.chat.activity.StickersPackageActivity;
import com.obsarex.im.chat.adapter.EmojiPackageAdapter;
import com.obsarex.im.chat.api.StickersMallApi;
import com.obsarex.im.chat.bean.BigEmojiPackage;
import com.obsarex.im.chat.utils.EmojiManage;
import com.obsarex.jimsdk.http.HttpEngine;
import com.obsarex.jimsdk.http.SimpleHttpCallback;
import com.obsarex.jimsdk.http.core.HttpData;

import java.util.ArrayList;
import java.util.List;

/** A page of the sticker mall: index 0 the mall's packages of the type, 1 the user's added ones; a tap opens one. */
public class StickersMallFragment extends Fragment {

    /**
     * The arguments bundle is kept by the fragment framework across recreation, unlike constructor
     * parameters.
     */
    public static StickersMallFragment newInstance(int index, String stickerType) {
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putString("stickerType", stickerType);
        StickersMallFragment fragment = new StickersMallFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        EmojiPackageAdapter adapter = new EmojiPackageAdapter(new ArrayList<>());
        // chatId is read from the hosting activity's intent at tap time, so the tab relies on that
        // activity having been started with it.
        adapter.setOnItemClickListener((a, v, position) -> StickersPackageActivity.start(requireContext(),
                requireActivity().getIntent().getStringExtra("chatId"), adapter.getItem(position).id));
        list.setAdapter(adapter);
        if (requireArguments().getInt("index") == 0) {
            // The request is bound to this fragment; only onSucceed is overridden, and its data
            // replaces the whole list.
            HttpEngine.requestBound(this, new StickersMallApi(requireArguments().getString("stickerType"), null),
                    new SimpleHttpCallback<HttpData<List<BigEmojiPackage>>>(null) {
                        @Override
                        public void onSucceed(HttpData<List<BigEmojiPackage>> result) {
                            adapter.setList(result.getData());
                        }
                    });
        } else {
            // The callback's flag is not read: whatever EmojiManage holds once loading ends is
            // shown.
            EmojiManage.getInstance().loadBigEmojiPackages(ok -> adapter.setList(EmojiManage.getInstance().getBigEmojiPackages()));
        }
        return list;
    }
}
