package com.obsarex.im.chat.activity;

import android.content.Context;

import com.lxj.xpopup.XPopup;
import com.obsarex.im.chat.pop.MessageAtPickerPopup;
import com.obsarex.jimsdk.jetim.model.MessageModel;

/**
 * Group chat screen: the one-to-one screen's chat for a group, where a typed '@' offers the
 * group's members.
 */
public class GroupChatActivity extends SingleChatActivity {

    public static void start(Context context, String chatId, String chatName, String chatAvatar, MessageModel jumpMessage) {
        start(context, GroupChatActivity.class, chatId, chatName, chatAvatar, jumpMessage);
    }

    @Override
    public void initView() {
        isGroup = true;
        super.initView();
    }

    @Override
    public void showMentionPicker() {
        new XPopup.Builder(this).asCustom(new MessageAtPickerPopup(this, chatId, this::onAtPicked)).show();
    }
}
