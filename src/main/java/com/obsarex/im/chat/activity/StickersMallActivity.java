package com.obsarex.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.obsarex.im.chat.R;
import com.obsarex.im.chat.adapter.AcStickersMallPageAdapter;

import java.util.Arrays;

/** The sticker mall: the mall's packages and the user's added ones, each opening its package screen. */
public class StickersMallActivity extends AppCompatActivity {

    public static void start(Context context, String chatId) {
        context.startActivity(new Intent(context, StickersMallActivity.class).putExtra("chatId", chatId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stickers_mall);
        ViewPager pager = findViewById(R.id.vp_stickers_mall);
        // The mall offers packages of every type here.
        pager.setAdapter(new AcStickersMallPageAdapter(getSupportFragmentManager(),
                Arrays.asList(getString(R.string.stickers_mall), getString(R.string.stickers_mall_mine)), null));
    }
}
