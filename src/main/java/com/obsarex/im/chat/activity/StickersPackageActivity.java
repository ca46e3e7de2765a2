/*
 * Shows one sticker package in a four-column grid. start passes the package id. onCreate attaches
 * an empty StickerGridAdapter, asks StickersMallApi for that package, and fills the name and the
 * grid from the first package of a successful answer.
 */
package com.obsarex.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsarex.im.chat.R;
import com.obsarex.im.chat.adapter.StickerGridAdapter;
import com.obsarex.im.chat.api.StickersMallApi;
import com.obsarex.im.chat.bean.BigEmojiPackage;
import com.obsarex.jimsdk.http.HttpEngine;
import com.obsarex.jimsdk.http.SimpleHttpCallback;
import com.obsarex.jimsdk.http.core.HttpData;

import java.util.ArrayList;
import java.util.List;

/** One sticker package: its name and stickers, from the server. */
public class StickersPackageActivity extends AppCompatActivity {

    public static void start(Context context, String chatId, String packageId) {
        context.startActivity(new Intent(context, StickersPackageActivity.class)
                .putExtra("chatId", chatId).putExtra("packageId", packageId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stickers_package);
        TextView name = findViewById(R.id.tv_package_name);
        RecyclerView grid = findViewById(R.id.rv_package_stickers);
        grid.setLayoutManager(new GridLayoutManager(this, 4));
        // The adapter starts with an empty list, so the grid is attached before the answer
        // arrives.
        StickerGridAdapter adapter = new StickerGridAdapter(new ArrayList<>());
        grid.setAdapter(adapter);
        // The request is bound to this activity. StickersMallApi gets null as its first argument
        // and the package id as its second.
        HttpEngine.requestBound(this, new StickersMallApi(null, getIntent().getStringExtra("packageId")),
                new SimpleHttpCallback<HttpData<List<BigEmojiPackage>>>(null) {
                    @Override
                    public void onSucceed(HttpData<List<BigEmojiPackage>> result) {
                        // The package may be gone from the mall (the id comes from a message).
                        if (result.isSuccess() && !result.getData().isEmpty()) {
                            // Only the first package of the answer is shown. Any further entries
                            // are ignored.
                            name.setText(result.getData().get(0).name);
                            adapter.setList(result.getData().get(0).stickers);
                        }
                    }
                });
    }
}
