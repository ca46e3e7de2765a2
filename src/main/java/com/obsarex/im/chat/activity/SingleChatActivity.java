/*
 * Opens a chat screen for one user and keeps its pin bar filled from the server. The static start
 * methods pack the chat id, name, avatar and an optional message to jump to into the Intent, and
 * GroupChatActivity reuses the overload that takes a screen class. initView sets the header name
 * and then loadTopMessages fetches the pins into suspensionMsgTopAdapter. updateTopMessage changes
 * a pin on the server and reloads the whole list on success. Two result launchers bring back the
 * contact detail's remark and avatar, and a settings result that reloads the history.
 */
package com.obsarex.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.obsarex.base.utils.IntentUtil;
import com.obsarex.im.chat.api.GroupMsgTopListApi;
import com.obsarex.im.chat.api.MsgTopUpdateApi;
import com.obsarex.im.chat.utils.MessageExtUtils;
import com.obsarex.jimsdk.http.HttpEngine;
import com.obsarex.jimsdk.http.HttpListener;
import com.obsarex.jimsdk.http.SimpleHttpCallback;
import com.obsarex.jimsdk.http.core.HttpData;
import com.obsarex.jimsdk.jetim.model.MessageModel;

import java.util.List;

/**
 * One-to-one chat screen: the chat with pinned messages, opened with a user, optionally at a
 * message.
 */
public class SingleChatActivity extends BaseChatActivity {

    public static void start(Context context, String chatId, String chatName, String chatAvatar, MessageModel jumpMessage) {
        start(context, SingleChatActivity.class, chatId, chatName, chatAvatar, jumpMessage);
    }

    /**
     * Does nothing when chatId is null or empty. A jump message travels as a Serializable in a
     * Bundle under jumpMessageModel, together with isComeInWithPosition set to true. Without a
     * jump message, neither extra is set.
     */
    static void start(Context context, Class<?> screen, String chatId, String chatName, String chatAvatar, MessageModel jumpMessage) {
        if (TextUtils.isEmpty(chatId)) return;
        Intent intent = new Intent(context, screen);
        intent.putExtra("chatId", chatId);
        intent.putExtra("chatName", chatName);
        intent.putExtra("chatAvatar", chatAvatar);
        if (jumpMessage != null) {
            intent.putExtra("isComeInWithPosition", true);
            Bundle bundle = new Bundle();
            bundle.putSerializable("jumpMessageModel", jumpMessage);
            intent.putExtras(bundle);
        }
        // A context that is not an Activity, such as an application or a service, has no task to
        // start into, so Android needs FLAG_ACTIVITY_NEW_TASK here.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Both launchers are registered as fields at construction, because AndroidX requires
     * registration before the activity is started.
     */
    public final ActivityResultLauncher<Intent> manageChatLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onManageResult);
    public final ActivityResultLauncher<Intent> contactDetailLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onContactDetailResult);

    /** A remark or avatar saved in contact detail shows in the header, as in the file helper chat. */
    public final void onContactDetailResult(ActivityResult result) {
        Intent data = result.getData();
        if (result.getResultCode() == RESULT_OK && data != null) {
            chatAvatar = data.getStringExtra("avatar");
            // The indicator adapter keeps the name and avatar, and its bars read the name for
            // their content descriptions, so notifyDataSetChanged below redraws them.
            msgTopIndicatorAdapter.setAvatar(chatAvatar);
            chatName = data.getStringExtra("nickOrRemark");
            msgTopIndicatorAdapter.setNickname(chatName);
            mBinding.tvNickname.setText(chatName);
            msgTopIndicatorAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initView() {
        super.initView();
        mBinding.tvNickname.setText(chatName);
        loadTopMessages();
    }

    @Override
    public int getGroupMemberRole() {
        // A one-to-one chat has no member role, so 0 is returned.
        return 0;
    }

    @Override
    public void loadMessages(boolean refresh) {
        // Opened at a message: once its page is shown, the list is positioned at it.
        if (comeInWithPosition && refresh) {
            scrollToMessage(jumpMessage);
        }
    }

    @Override
    public void updateTopMessage(String messageId, int topType) {
        // Sends the pin change with topType passed through as is. Only on success is the pin list
        // reloaded from the server, rather than edited locally.
        HttpEngine.request(new MsgTopUpdateApi().setUserUid(userUid).setMsgId(messageId).setType(topType),
                new SimpleHttpCallback<HttpData<Boolean>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<Boolean> result) {
                        loadTopMessages();
                    }
                });
    }

    /** Loads the chat's pinned messages into the pin bar. */
    public final void loadTopMessages() {
        // The request is tied to this activity. Only a successful answer with a non-null list
        // replaces the pins and updates the bar's visibility. Any other answer leaves the previous
        // list shown.
        HttpEngine.requestBound(this, new GroupMsgTopListApi().setUserUid(userUid).setChatId(chatId),
                new SimpleHttpCallback<HttpData<List<GroupMsgTopListApi.MsgTopBean>>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<List<GroupMsgTopListApi.MsgTopBean>> result) {
                        if (result.isSuccess() && result.getData() != null) {
                            suspensionMsgTopAdapter.setList(result.getData());
                            updateTopMessageVisibility();
                        }
                    }
                });
    }

    @Override
    public void showMentionPicker() {
    }

    /** The bar's call buttons: calls are a service outside this module. */
    @Override
    public void startCall(boolean video) {
    }

    @Override
    public boolean handleCustomMessage(MessageModel messageModel) {
        return false;
    }

    @Override
    public void onMessageContentClick(MessageModel messageModel) {
        // Tapping the message content does the same as tapping its detail: it opens the sender's
        // contact screen.
        onMessageDetailClick(messageModel);
    }

    @Override
    public void onMessageSpecialClick(MessageModel messageModel) {
    }

    @Override
    public void onMessageDetailClick(MessageModel messageModel) {
        // The contact screen is created from its class name. userId is the second value of the
        // pair getSenderInfo returns, and the result arrives in onContactDetailResult.
        Intent intent = IntentUtil.createIntent("com.obsarex.imsdk.contact.activity.ContactDetailActivity");
        intent.putExtra("userId", MessageExtUtils.getSenderInfo(messageModel, true).second);
        contactDetailLauncher.launch(intent);
    }

    @Override
    public void showAvatarMenu(View view, MessageModel messageModel) {
    }

    @Override
    public void openChatSetting() {
        // The settings screen reads only the id, name and avatar, not the two flags.
        manageChatLauncher.launch(SingleChatManageActivity.createIntent(this, chatId, chatName, chatAvatar, isGroup, false));
    }

    private void onManageResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            // RESULT_OK from settings means the history was cleared, so the message list reloads
            // from the start.
            loadHistory(true, null);
        }
    }
}
