package com.obsarex.im.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.obsarex.base.utils.SpManager;
import com.obsarex.im.chat.R;
import com.obsarex.jimsdk.http.HttpEngine;
import com.obsarex.jimsdk.http.HttpListener;
import com.obsarex.jimsdk.http.IRequestApi;
import com.obsarex.jimsdk.http.SimpleHttpCallback;
import com.obsarex.jimsdk.http.core.HttpData;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgMergeContent;
import com.owen.im.OIM;
import com.owen.im.internal.MessageManager;
import com.owen.im.internal.connect.db.model.MsgBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Forwards messages of the chat "chatId" to a chat picked from the server's contacts: action 274
 * (the default) the message "msgFp", 275 the list "msgFpList", merged into one type-18 message
 * when "isMergeMsg", else one by one. Ends with RESULT_OK once they are handed to the SDK.
 */
public class ContactsSelectActivity extends AppCompatActivity {

    private static final Gson GSON = new Gson();

    /** The chats the user can forward to; answers HttpData&lt;List&lt;Contact&gt;&gt;. */
    static class ContactListApi implements IRequestApi {
        final String userUid = SpManager.getInstance().getUserInfo().getUserUid();

        @Override
        public String getApi() {
            return "contacts/list";
        }
    }

    /** A user or group to forward to; rows show its name. */
    static class Contact {
        String chatId;
        String name;
        boolean group;

        @Override
        public String toString() {
            return name;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screens_list);
        ArrayAdapter<Contact> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.screens_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> forwardTo(adapter.getItem(position)));
        HttpEngine.requestBound(this, new ContactListApi(), new SimpleHttpCallback<HttpData<List<Contact>>>(new HttpListener<>()) {
            @Override
            public void onSucceed(HttpData<List<Contact>> data) {
                if (data.getData() != null) {
                    adapter.addAll(data.getData());
                }
            }
        });
    }

    private void forwardTo(Contact contact) {
        Intent intent = getIntent();
        String chatId = intent.getStringExtra("chatId");
        List<String> fps = intent.getIntExtra("action", 274) == 275 ? intent.getStringArrayListExtra("msgFpList")
                : Collections.singletonList(intent.getStringExtra("msgFp"));
        boolean merge = intent.getBooleanExtra("isMergeMsg", false);
        String title = getString(R.string.screens_merge_title);
        // The store is read off the main thread.
        new Thread(() -> {
            MessageManager manager = OIM.getInstance().getMessageManager();
            List<String> merged = new ArrayList<>();
            for (String fp : fps) {
                MsgBean bean = manager.findMessage(chatId, fp);
                if (bean != null && merge) {
                    merged.add(GSON.toJson(bean));
                } else if (bean != null) {
                    manager.sendMessage(newMessage(contact, bean.getMessageType(), bean.getContent()));
                }
            }
            if (!merged.isEmpty()) {
                manager.sendMessage(newMessage(contact, 18, GSON.toJson(new MsgMergeContent(title, merged))));
            }
            runOnUiThread(() -> {
                setResult(RESULT_OK);
                finish();
            });
        }).start();
    }

    /** A new message (own clientSeq) to the contact's chat. */
    private static MsgBean newMessage(Contact contact, int messageType, String content) {
        MsgBean bean = new MsgBean();
        bean.setClientSeq(MsgBean.getFpMsgId());
        bean.setChatId(contact.chatId);
        bean.setFromUid(contact.chatId);
        bean.setChatType(contact.group ? 1 : 0);
        bean.setMessageType(messageType);
        bean.setContent(content);
        return bean;
    }
}
