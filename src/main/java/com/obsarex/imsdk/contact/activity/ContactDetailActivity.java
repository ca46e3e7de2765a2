/*
 * Shows one user's avatar and nickname from the server and lets the user edit a remark stored on
 * the device under a per-user MMKV key. The remark field is filled at once, while the Save button
 * is made visible and wired only after the server answer arrives, since the result it returns
 * needs that answer's avatar and nickname.
 */
package com.obsarex.imsdk.contact.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.obsarex.base.http.api.UserInfoApi;
import com.obsarex.im.chat.R;
import com.obsarex.jimsdk.http.HttpEngine;
import com.obsarex.jimsdk.http.HttpListener;
import com.obsarex.jimsdk.http.SimpleHttpCallback;
import com.obsarex.jimsdk.http.core.HttpData;
import com.obsarex.jimsdk.imageloader.ImageLoader;
import com.owen.im.utils.MMKVUtil;

/**
 * A user's details ("userId"): nickname and avatar from the server, and a remark kept on this
 * device. Save returns RESULT_OK with "avatar" and "nickOrRemark" (the remark, else the nickname).
 */
public class ContactDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screens_list);
        String userId = getIntent().getStringExtra("userId");
        ImageView avatar = findViewById(R.id.screens_avatar);
        avatar.setVisibility(View.VISIBLE);
        EditText remark = findViewById(R.id.screens_input);
        remark.setVisibility(View.VISIBLE);
        remark.setHint(R.string.screens_remark_hint);
        // The key is "remark_" plus the id, the same key Save writes; with no stored remark the
        // field starts empty.
        remark.setText(MMKVUtil.getDefault().getString("remark_" + userId, ""));
        Button save = findViewById(R.id.screens_action);
        save.setText(R.string.screens_save);
        // Bound to the activity, so an answer after it is destroyed is not delivered; on failure
        // the listener only logs, and this code never shows Save.
        HttpEngine.requestBound(this, new UserInfoApi().setUserUid(userId),
                new SimpleHttpCallback<HttpData<UserInfoApi.UserInfo>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<UserInfoApi.UserInfo> data) {
                        UserInfoApi.UserInfo user = data.getData();
                        // No user in the answer leaves the title, avatar and Save untouched.
                        if (user == null) {
                            return;
                        }
                        setTitle(user.getNickname());
                        ImageLoader.getInstance().load(user.getAvatar())
                                .placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar).into(avatar);
                        // Saving answers with the user's details, so it is offered once they are here.
                        save.setVisibility(View.VISIBLE);
                        save.setOnClickListener(v -> {
                            // Trimmed so a remark of only spaces counts as empty; an empty remark
                            // is still stored, and the result then falls back to the nickname.
                            String text = remark.getText().toString().trim();
                            MMKVUtil.getDefault().edit().putString("remark_" + userId, text).apply();
                            setResult(RESULT_OK, new Intent().putExtra("avatar", user.getAvatar())
                                    .putExtra("nickOrRemark", TextUtils.isEmpty(text) ? user.getNickname() : text));
                            finish();
                        });
                    }
                });
    }
}
