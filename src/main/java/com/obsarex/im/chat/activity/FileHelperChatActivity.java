/*
 * Runs the file transfer helper conversation on top of BaseChatActivity as a one-to-one chat.
 * Calls, mentions, top messages, special clicks and custom messages are turned off or left empty.
 * Static starters open it by chat id, optionally with a message to scroll to. Result launchers
 * reload history when chat settings return OK, and refresh the shown name and avatar when a
 * contact detail screen returns OK. A LiveDataBus channel closes the chat when SpManager's file
 * helper flag is off.
 */
package com.obsarex.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.blankj.utilcode.util.ArrayUtils;
import com.obsarex.base.utils.IntentUtil;
import com.obsarex.base.utils.LiveDataBus;
import com.obsarex.base.utils.SpManager;
import com.obsarex.im.chat.databinding.ActivityBaseChatBinding;
import com.obsarex.im.chat.pop.MessageDeleteConfirmPopup;
import com.obsarex.im.chat.utils.MessageExtUtils;
import com.obsarex.im.chat.utils.UserInfoUtil;
import com.obsarex.jimsdk.jetim.model.MessageModel;
import com.lxj.xpopup.XPopup;

import java.util.ArrayList;
import java.util.List;

public class FileHelperChatActivity extends BaseChatActivity {

    public static void start(Context context, String chatId, String chatName, String chatAvatar) {
        // An empty chat id opens nothing and gives no feedback.
        if (TextUtils.isEmpty(chatId)) return;
        Intent intent = new Intent(context, FileHelperChatActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("chatName", chatName);
        intent.putExtra("chatAvatar", chatAvatar);
        context.startActivity(intent);
    }

    public static void startAtPosition(Context context, String chatId, String chatName, String chatAvatar, MessageModel jumpMessageModel) {
        if (TextUtils.isEmpty(chatId)) return;
        Intent intent = new Intent(context, FileHelperChatActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("chatName", chatName);
        intent.putExtra("chatAvatar", chatAvatar);
        intent.putExtra("isComeInWithPosition", true);
        Bundle bundle = new Bundle();
        // The jump target is passed as a Serializable extra in a bundle, next to the
        // isComeInWithPosition flag.
        bundle.putSerializable("jumpMessageModel", jumpMessageModel);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        // Both flags are set before super.initView(), so they are already in place while the base
        // setup runs.
        isGroup = false;
        linkAreaEnabled = false;
        super.initView();
        mBinding.tvNickname.setText(chatName);
        mBinding.tvTips.setVisibility(View.GONE);
        mBinding.ivChatSchedule.setVisibility(View.GONE);
        mBinding.tvIp.setVisibility(View.GONE);
        msgTopIndicatorAdapter.setFileHelperMode(true);
        mBinding.chatBottomBar.getVideoCallMenuWidget().setVisibility(View.GONE);
        mBinding.chatBottomBar.getVoiceCallMenuWidget().setVisibility(View.GONE);

        // 监听显示文件传输助手事件
        LiveDataBus.get().getChannel("showFileHelper").observe(this, o -> onFileHelperShow(o));
    }

    @Override
    public int getGroupMemberRole() {
        return 0;
    }

    @Override
    public boolean isSendEnabled() {
        return true;
    }

    @Override
    public void loadMessages(boolean isRefresh) {
        // Acts only on a refresh after entering with a jump target; every other load request does
        // nothing here.
        if (comeInWithPosition && isRefresh) {
            scrollToMessage(jumpMessage);
        }
    }

    @Override
    public void updateTopMessage(String message, int showStyle) {

    }

    @Override
    public boolean handleCustomMessage(MessageModel messageModel) {
        return false;
    }

    @Override
    public void openChatSetting() {
        manageChatLauncher.launch(SingleChatManageActivity.createIntent(this, chatId, chatName, chatAvatar, false, true));
    }

    @Override
    public void showMentionPicker() {
    }

    /**
     * Registered in a field initializer, so registration happens while the activity is constructed
     * and before it starts, as the Activity Result API requires.
     */
    public ActivityResultLauncher<Intent> manageChatLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onManageResult);

    public final void onManageResult(ActivityResult result) {
        // An OK result calls loadHistory(true, null); any other result is ignored.
        if (result.getResultCode() == RESULT_OK) {
            loadHistory(true, null);
        }
    }

    @Override
    public void startForwardSelect(ArrayList<String> fpList, boolean isMergeMsg) {
        Intent intent = new Intent(this, ContactsSelectActivity.class);
        intent.putExtra("action", 275);
        intent.putExtra("chatId", chatId);
        intent.putExtra("msgFpList", fpList);
        intent.putExtra("isGroupMsg", isGroup);
        intent.putExtra("isMergeMsg", isMergeMsg);
        // isFileHelper marks the forward request as coming from this chat, while the fingerprint
        // list and the merge flag choose what is forwarded.
        intent.putExtra("isFileHelper", true);
        contactsSelectLauncher.launch(intent);
    }

    @Override
    public void startCall(boolean video) {
    }

    @Override
    public void showAvatarMenu(View avatar, MessageModel messageModel) {
    }

    @Override
    public void onMessageDetailClick(MessageModel messageModel) {
        // Only the user's own messages react, and they open the current user's contact detail.
        if (messageModel.isMeSend()) {
            Intent intent = IntentUtil.createIntent("com.obsarex.imsdk.contact.activity.ContactDetailActivity");
            intent.putExtra("userId", UserInfoUtil.getCurrentUserId());
            contactDetailLauncher.launch(intent);
        }
    }

    @Override
    public void onMessageContentClick(MessageModel messageModel) {
        // The second element of the sender pair is cast to String and used as the user id to open.
        Pair userInfo = MessageExtUtils.getSenderInfo(messageModel, true);
        Intent intent = IntentUtil.createIntent("com.obsarex.imsdk.contact.activity.ContactDetailActivity");
        intent.putExtra("userId", (String) userInfo.second);
        contactDetailLauncher.launch(intent);
    }

    @Override
    public void onMessageSpecialClick(MessageModel messageModel) {
    }

    /**
     * An OK result with data replaces the avatar and the name everywhere they are shown; a missing
     * extra sets that value to null.
     */
    public ActivityResultLauncher contactDetailLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == RESULT_OK) {
                Intent data = result.getData();
                if (data != null) {
                    String newAvatarUrl = data.getStringExtra("avatar");
                    chatAvatar = newAvatarUrl;
                    msgTopIndicatorAdapter.setAvatar(newAvatarUrl);
                    String newNickOrRemark = data.getStringExtra("nickOrRemark");
                    chatName = newNickOrRemark;
                    msgTopIndicatorAdapter.setNickname(newNickOrRemark);
                    mBinding.tvNickname.setText(newNickOrRemark);
                    msgTopIndicatorAdapter.notifyDataSetChanged();
                }
            }
        }
    });

    @Override
    public void showDeleteConfirm(boolean multiMode, MessageModel messageModel, List<MessageModel> dataList) {
        MessageDeleteConfirmPopup popup = new MessageDeleteConfirmPopup(this, true);
        new XPopup.Builder(this)
                .m(false)
                .asCustom(popup)
                .show();
        // The listener is attached after show(), and the confirm callback passes the popup's
        // checked state on to deleteAfterConfirm.
        popup.setOnConfirmClickListener(checked -> deleteAfterConfirm(multiMode, dataList, messageModel, checked));
    }

    public final void deleteAfterConfirm(boolean multiMode, List<MessageModel> dataList, MessageModel messageModel, boolean checked) {
        // Multi-select deletes the whole list. Otherwise only the single message is deleted,
        // wrapped in a list.
        if (multiMode) {
            deleteMessages(dataList, true);
        } else {
            deleteMessages(ArrayUtils.asArrayList(messageModel), true);
        }
    }

    public final void onFileHelperShow(Object o) {
        // Every event on the channel rechecks the flag, and the chat closes whenever the helper is
        // turned off.
        if (!SpManager.showFileHelper) {
            exitChat();
        }
    }
}
