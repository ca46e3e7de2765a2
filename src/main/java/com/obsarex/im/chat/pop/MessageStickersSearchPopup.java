/*
 * Bottom sheet that searches stickers on the server and shows the results in a four-column grid.
 * It searches once with the field's text when created and again on each editor action of the
 * search field; only an answer whose keyword still matches the field replaces the grid. Tapping a
 * sticker closes the sheet and asks the listener to send it, a long press asks the listener to
 * collect it and keeps the sheet open, and the mall link closes the sheet and asks the listener to
 * open the mall. The userUid and chatId arguments are not stored.
 */
package com.obsarex.im.chat.pop;

import android.content.Context;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.core.BottomPopupView;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.adapter.StickerGridAdapter;
import com.obsarex.im.chat.api.StickersSearchApi;
import com.obsarex.im.chat.bean.StickersBean;
import com.obsarex.jimsdk.http.HttpEngine;
import com.obsarex.jimsdk.http.SimpleHttpCallback;
import com.obsarex.jimsdk.http.core.HttpData;

import java.util.ArrayList;
import java.util.List;

/** Sticker search sheet: a search field and the matching stickers; tap sends, long press collects. */
public class MessageStickersSearchPopup extends BottomPopupView {

    private final OnActionListener listener;
    /**
     * Created with the popup, so it exists before onCreate attaches it to the grid.
     */
    private final StickerGridAdapter adapter = new StickerGridAdapter(new ArrayList<>());
    private EditText searchEdit;

    public MessageStickersSearchPopup(Context context, String userUid, String chatId, OnActionListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_stickers_search;
    }

    @Override
    protected void onCreate() {
        searchEdit = findViewById(R.id.et_stickers_search);
        RecyclerView results = findViewById(R.id.rv_stickers_search);
        results.setLayoutManager(new GridLayoutManager(getContext(), 4));
        results.setAdapter(adapter);
        adapter.setOnItemClickListener((a, v, position) -> {
            dismiss();
            listener.onSend(adapter.getItem(position));
        });
        adapter.setOnItemLongClickListener((a, v, position) -> {
            listener.onCollect(adapter.getItem(position));
            // Returning true marks the long press as handled.
            return true;
        });
        findViewById(R.id.tv_stickers_mall).setOnClickListener(v -> {
            dismiss();
            listener.onOpenMall();
        });
        // The keyboard's search key searches; the sheet opens with every sticker.
        searchEdit.setOnEditorActionListener((v, actionId, event) -> search());
        search();
    }

    private boolean search() {
        // Trimmed, so "  cat " and "cat" search the same; the answer is checked against the field
        // trimmed the same way.
        String keyword = searchEdit.getText().toString().trim();
        HttpEngine.request(new StickersSearchApi(keyword), new SimpleHttpCallback<HttpData<List<StickersBean>>>(null) {
            @Override
            public void onSucceed(HttpData<List<StickersBean>> result) {
                // An answer to an older keyword is dropped.
                if (result.isSuccess() && keyword.equals(searchEdit.getText().toString().trim())) {
                    // The result list replaces the grid's contents entirely.
                    adapter.setList(result.getData());
                }
            }
        });
        // True tells the field that the action was handled, whatever its action id.
        return true;
    }

    public interface OnActionListener {
        void onSend(StickersBean stickersBean);

        void onCollect(StickersBean stickersBean);

        void onOpenMall();
    }
}
