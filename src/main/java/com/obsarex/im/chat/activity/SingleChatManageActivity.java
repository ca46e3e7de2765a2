package com.obsarex.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.obsarex.im.chat.R;
import com.obsarex.jimsdk.imageloader.ImageLoader;
import com.owen.im.OIM;

/**
 * A one-to-one chat's settings: its name and avatar, and clearing its history (the stored
 * messages, hidden for this user on the server too so a reload does not bring them back), which
 * returns RESULT_OK so the chat reloads.
 */
public class SingleChatManageActivity extends AppCompatActivity {

    /** The settings of chatId; this screen does not need the two flags. */
    public static Intent createIntent(Context context, String chatId, String chatName, String chatAvatar,
                                      boolean isGroup, boolean isFileHelper) {
        return new Intent(context, SingleChatManageActivity.class)
                .putExtra("chatId", chatId)
                .putExtra("chatName", chatName)
                .putExtra("chatAvatar", chatAvatar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screens_list);
        String chatId = getIntent().getStringExtra("chatId");
        setTitle(getIntent().getStringExtra("chatName"));
        ImageView avatar = findViewById(R.id.screens_avatar);
        avatar.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().load(getIntent().getStringExtra("chatAvatar"))
                .placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar).into(avatar);
        Button clear = findViewById(R.id.screens_action);
        clear.setVisibility(View.VISIBLE);
        clear.setText(R.string.screens_clear_history);
        clear.setOnClickListener(v -> new Thread(() -> OIM.getInstance().getMessageManager().deleteMessages(
                OIM.getInstance().store().page(chatId, Long.MAX_VALUE, -1), false, (removed, success) -> {
                    if (success) {
                        setResult(RESULT_OK);
                        finish();
                    }
                })).start());
    }
}
