/*
 * Shows the messages bundled in a merged forward. start passes the chat id and clientSeq. onCreate
 * asks the SDK's message manager for that message, and in the callback checks that it is type 18.
 * It then converts the message to its merge content for the title and turns each stored JSON entry
 * back into a MsgBean, shown as a sender-and-text row.
 */
package com.obsarex.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.obsarex.im.chat.R;
import com.obsarex.jimsdk.jetim.model.MessageModel;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgMergeContent;
import com.obsarex.jimsdk.jetim.utils.OIMMsgBeanConverterUtils;
import com.owen.im.OIM;
import com.owen.im.internal.connect.db.model.MsgBean;

/** Lists the messages of a merged forward (type 18) from the SDK's store. */
public class ForwardDetailActivity extends AppCompatActivity {

    /** Opens the merged message clientSeq of the chat (isGroup is not needed to find it). */
    public static void start(Context context, String chatId, String clientSeq, boolean isGroup) {
        context.startActivity(new Intent(context, ForwardDetailActivity.class)
                .putExtra("chatId", chatId)
                .putExtra("clientSeq", clientSeq));
    }

    /** A list row for a message: its sender and its text or label, such as "[Image]". */
    public static String rowText(MsgBean bean) {
        // The label comes from the converted model's display text for its message type, not from
        // the raw content.
        MessageModel model = OIMMsgBeanConverterUtils.toMessageModel(bean);
        return model.getSenderNickName() + ": " + model.getMessageTypeBaseModel().getDisplayText();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screens_list);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.screens_list)).setAdapter(adapter);
        OIM.getInstance().getMessageManager().findMessage(getIntent().getStringExtra("chatId"),
                getIntent().getStringExtra("clientSeq"), bean -> {
                    // A missing message or a message of any other type leaves the list empty under
                    // the default title.
                    if (bean != null && bean.getMessageType() == 18) {
                        // The cast relies on a type-18 message converting to MsgMergeContent.
                        MsgMergeContent content = (MsgMergeContent) OIMMsgBeanConverterUtils.toMessageModel(bean).getMessageTypeBaseModel();
                        setTitle(content.getTitle());
                        for (String json : content.getMsgList()) {
                            // Each entry is a whole MsgBean serialised with Gson, as
                            // ContactsSelectActivity stores them when it merges.
                            adapter.add(rowText(new Gson().fromJson(json, MsgBean.class)));
                        }
                    }
                });
    }
}
