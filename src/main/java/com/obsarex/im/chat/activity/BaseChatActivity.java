/*
 * Runs a chat screen shared by single and group conversations. It reads the chat id from the
 * launching intent, registers send, receive, connection, read-status, history, upload and
 * translation listeners with the OIM message layer, and keeps messageList, the list handed to the
 * chat adapter, in step with what those listeners report. Outgoing messages are stamped by
 * prepareMessage and leave through sendMessage or sendNewMessage, while resends pass through
 * resendMessage, which picks a path by message type. Listener callbacks are posted to the UI
 * thread before rows change, and read receipts queue in pendingReadIds and go out on a two-second
 * handler loop and once more in onDestroy. Around this it drives a link strip, a pinned-message
 * bar, a scheduled-deletion setting, multi-select forwarding and deleting, and per-chat
 * translation, with subclasses supplying group- or single-specific parts through the abstract
 * methods and the empty hooks.
 */
package com.obsarex.im.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obsarex.base.activity.BaseActivity;
import com.obsarex.base.activity.NetworkDetectionActivity;
import com.obsarex.base.audio.VoicePlayListener;
import com.obsarex.base.audio.VoicePlayer;
import com.obsarex.base.helper.TextFilter;
import com.obsarex.base.http.HttpExceptionHandler;
import com.obsarex.base.http.api.CollectAddApi;
import com.obsarex.base.http.api.GetUserAuthorityApi;
import com.obsarex.base.http.api.UserInfoApi;
import com.obsarex.base.message.AttachUploadManager;
import com.obsarex.base.message.MessageTranslateManage;
import com.obsarex.base.message.listener.MessageTranslateStatusListener;
import com.obsarex.base.translate.TranslateEntity;
import com.obsarex.base.translate.TranslateManager;
import com.obsarex.base.utils.DimenUtils;
import com.obsarex.base.utils.GsonUtils;
import com.obsarex.base.utils.IntentUtil;
import com.obsarex.base.utils.LiveDataBus;
import com.obsarex.base.utils.MessageMediaUtil;
import com.obsarex.base.utils.NotificationManager;
import com.obsarex.base.utils.SpManager;
import com.obsarex.base.utils.ToastUtil;
import com.obsarex.base.view.TipsPopup;
import com.obsarex.base.view.custom.CustomRightPrimaryPopup;
import com.obsarex.base.view.custom.xdivider.builder.XLinearBuilder;
import com.obsarex.base.view.web.ChatLinkActivity;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.adapter.ChatLinkRvAdapter;
import com.obsarex.im.chat.adapter.ChatListExtAdapter;
import com.obsarex.im.chat.adapter.ChatSuspensionMsgTopAdapter;
import com.obsarex.im.chat.adapter.MsgTopIndicatorAdapter;
import com.obsarex.im.chat.adapter.TranslateModifyRvAdapter;
import com.obsarex.im.chat.api.ChatLinkDeleteApi;
import com.obsarex.im.chat.api.ChatLinkGetListApi;
import com.obsarex.im.chat.api.GroupMsgTopCheckApi;
import com.obsarex.im.chat.api.GroupMsgTopListApi;
import com.obsarex.im.chat.api.ScheduleGetInfoApi;
import com.obsarex.im.chat.api.ScheduleSetInfoApi;
import com.obsarex.im.chat.api.SingleMsgTopCheckApi;
import com.obsarex.im.chat.api.StickersCollectAddApi;
import com.obsarex.im.chat.bean.DefaultTranslateConfigBean;
import com.obsarex.im.chat.bean.StickersBean;
import com.obsarex.im.chat.databinding.ActivityBaseChatBinding;
import com.obsarex.im.chat.pop.ChatLinkModifyPopup;
import com.obsarex.im.chat.pop.ChatLinksSettingPopup;
import com.obsarex.im.chat.pop.FileReUploadPop;
import com.obsarex.im.chat.pop.ForwardHasNotSupportTipsPopup;
import com.obsarex.im.chat.pop.MessageAtPickerPopup;
import com.obsarex.im.chat.pop.MessageDeleteConfirmPopup;
import com.obsarex.im.chat.pop.MessageMenuPopUp;
import com.obsarex.im.chat.pop.MessageResendConfirmPopup;
import com.obsarex.im.chat.pop.MessageStickersSearchPopup;
import com.obsarex.im.chat.pop.MessageTopPopup;
import com.obsarex.im.chat.pop.MessageWithdrawConfirmPopup;
import com.obsarex.im.chat.utils.ChatListDiffCallBack;
import com.obsarex.im.chat.utils.EmojiManage;
import com.obsarex.im.chat.utils.GameEmojiUtil;
import com.obsarex.im.chat.utils.KeyBoardUtils;
import com.obsarex.im.chat.utils.MessageExtUtils;
import com.obsarex.im.chat.utils.MessageMenu;
import com.obsarex.im.chat.view.ChatBottomBar;
import com.obsarex.im.chat.view.CustomLinearLayoutManager;
import com.obsarex.im.chat.viewholder.BaseMessageHolder;
import com.obsarex.jimsdk.db.DbManager;
import com.obsarex.jimsdk.db.entity.MessageTempEntity;
import com.obsarex.jimsdk.http.HttpEngine;
import com.obsarex.jimsdk.http.HttpListener;
import com.obsarex.jimsdk.http.SimpleHttpCallback;
import com.obsarex.jimsdk.http.core.HttpData;
import com.obsarex.jimsdk.jetim.builder.MessageModelBuilder;
import com.obsarex.jimsdk.jetim.model.MessageModel;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgBaseContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgGameStickersContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgRecallContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgStickersContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgTextContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgVoiceContent;
import com.obsarex.jimsdk.jetim.model.content.custom.MsgSystemContent;
import com.obsarex.jimsdk.jetim.utils.OIMMsgBeanConverterUtils;
import com.obsarex.jimsdk.model.BootInfo;
import com.obsarex.jimsdk.utils.BusinessCodeManager;
import com.obsarex.mediapick.PicturePreviewUtil;
import com.obsarex.mediapick.PictureSelectorUtil;
import com.obsarex.mediapick.PreviewModel;
import com.obsarex.mediapick.SelectImageListener;
import com.google.gson.Gson;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.UiModeUtil;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.lxj.xpopup.util.XPopupUtils;
import com.owen.im.OIM;
import com.owen.im.OIMCenter;
import com.owen.im.callback.interfaces.HistoryMessageCallback;
import com.owen.im.internal.cache.file.FileUtil;
import com.owen.im.internal.connect.db.model.ConversationEntity;
import com.owen.im.internal.connect.db.model.MsgBean;
import com.owen.im.internal.connect.http.task.GetChatHistoryMessageTask;
import com.owen.im.internal.listener.MessageReceiveListener;
import com.owen.im.internal.listener.PreprocessingCallback;
import com.owen.im.internal.listener.ReadStatusChangedListener;
import com.owen.im.internal.listener.SendMessageListener;
import com.owen.im.internal.listener.SimpleConnectListener;
import com.owen.im.internal.model.message.GameStickersMsgContent;
import com.owen.im.internal.model.message.TextMsgContent;
import com.owen.im.internal.tool.TimeUtils;
import com.owen.im.utils.MMKVUtil;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseChatActivity extends BaseActivity<ActivityBaseChatBinding> {

    /**
     * suspensionMsgTopAdapter holds the pinned messages shown in rvChatMsgTop, and
     * msgTopIndicatorAdapter is built around it to draw the matching indicator; both are created
     * in initTopMessageList, so they are null before initView reaches that call.
     */
    public ChatSuspensionMsgTopAdapter suspensionMsgTopAdapter;
    public MsgTopIndicatorAdapter msgTopIndicatorAdapter;
    /**
     * Set by showReplyQuote and read by sendTextMessage, which copies its server id into the new
     * message's quote id; the bottom bar's onQuoteCleared callback sets it back to null.
     */
    public MessageModel quoteModel;//回复的消息
    public TipsPopup tipsPopup;
    /**
     * Non-null only while a settings popup exists, which keeps showLinkSettingPopup from opening a
     * second one; dismissLinkPopup and removeLinkFromPopup act on it only while it is showing.
     */
    public ChatLinksSettingPopup chatLinksSettingPopup;//链接设置弹窗

    public String chatId;
    public String chatName;
    public String chatAvatar;
    public UserInfoApi.UserInfo userInfo;
    public String userUid;
    /**
     * comeInWithPosition is true when the screen was opened to show jumpMessage. While it is set,
     * the bottom-arrow click reloads the first history page instead of scrolling, and the first
     * history callback schedules loadMessages(true) and then clears it.
     */
    public boolean comeInWithPosition;
    public MessageModel jumpMessage;
    public CustomLinearLayoutManager layoutManager;
    public ChatListExtAdapter chatListAdapter;
    public ChatLinkRvAdapter chatLinkAdapter;//链接Adapter
    public XPopup.Builder popupBuilder;

    public TranslateEntity translateEntity;          //发送翻译通道，翻译语言
    public TranslateEntity channelTranslateEntity;   //接收翻译通道，翻译语言
    /**
     * Set from the server in loadScheduleInfo and after a successful setScheduleInfo; it decides
     * whether the schedule menu offers its close entry.
     */
    public boolean scheduleDeleteEnabled;//阅后即焚是否开启

    /**
     * Request builders turn this flag into different codes: prepareMessage and the schedule calls
     * use 1 for group and 0 for single, while the link calls use 2 and 1. It is passed by value to
     * the adapter in initView, so it must be set before that line runs.
     */
    public boolean isGroup = false;//是否是群聊 默认是单聊
    /**
     * Kept up to date by the list's scroll listener and by onScrollBottomClick; new rows, recall
     * notices and translated replacements scroll to the last item only while it is true.
     */
    public boolean atBottom = true;

    /**
     * Message rows ordered by time, with older history pages inserted at index 0.
     * refreshMessageList swaps its whole contents inside a lock on this list, and the removal
     * methods delete single indexes from it.
     */
    public final List<MessageModel> messageList = new CopyOnWriteArrayList<>();
    /**
     * Last positive total reported by onReload; loadHistory passes it back to the message manager
     * together with the current row count.
     */
    public int historyTotal = 0;

    /**
     * Read by initView and onEvent when they build and fill the link strip, and by the long-press
     * menu before it checks whether a message is pinned; when false, chatLinkAdapter is never
     * created.
     */
    public boolean linkAreaEnabled = true;//链接区域是否开启
    /**
     * Order is the add entry at index 0, the manage entry at index 1 while it is shown, then the
     * links from the server and from the editor.
     */
    public final List<ChatLinkRvAdapter.ChatLinkVO> linkVOList = new CopyOnWriteArrayList<>();//链接列表
    /**
     * The add and the manage entries, drawn by ChatLinkRvAdapter with its text-message and
     * group-notice styles; both live in linkVOList beside real links and carry no link.
     */
    public ChatLinkRvAdapter.ChatLinkVO addLinkVO = new ChatLinkRvAdapter.ChatLinkVO(ChatLinkRvAdapter.ChatLinkVO.TEXT_MSG_TYPE);
    public ChatLinkRvAdapter.ChatLinkVO manageLinkVO = new ChatLinkRvAdapter.ChatLinkVO(ChatLinkRvAdapter.ChatLinkVO.GROUP_NOTICE_TYPE);

    /**
     * Keyboard tracking for onKeyboardLayoutChanged: lastWindowHeight is the first visible-frame
     * height seen and is not updated afterwards, softKeyboardHeight is the last difference from
     * it, and lastVisibleHeight is the height from the previous callback.
     */
    public int lastWindowHeight = 0;
    public int softKeyboardHeight = 0;
    public int lastVisibleHeight = 0;

    /**
     * False while the connection is connecting or broken; reportReadMessages then still sends the
     * pending ids but keeps them queued, so they are sent again on later ticks until a connected
     * tick clears them.
     */
    public boolean autoClearPending = true;
    /**
     * pendingReadIds collects server ids to acknowledge, each added at most once by
     * markMessageRead and playVoiceMessage; readIds is the batch copied out of it for each
     * receipt.
     */
    public final List<String> pendingReadIds = new ArrayList<>();
    public final List<String> readIds = new ArrayList<>();

    // 每两秒上报一次已读消息
    public final Handler refreshHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Each tick reports pending reads and re-arms itself 2000 ms later. initView starts
            // the loop, the back handler sends one extra immediate message, which starts its own
            // chain of ticks, and onDestroy removes all queued messages.
            reportReadMessages();
            BaseChatActivity.this.refreshHandler.sendEmptyMessageDelayed(0, 2000L);
        }
    };

    /**
     * Both launchers are registered in the constructor because registerForActivityResult must be
     * called before the activity is started; contactsSelectLauncher reports to onForwardResult and
     * fileSelectorLauncher to onFilePicked.
     */
    public final ActivityResultLauncher<Intent> contactsSelectLauncher;
    public final ActivityResultLauncher<Intent> fileSelectorLauncher;
    /**
     * Added to the decor view's tree observer in initView and calls onKeyboardLayoutChanged on
     * each global layout.
     */
    public final ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
    public SendMessageListener sendListener;
    public MessageReceiveListener receiveListener;
    /**
     * Created in the constructor and registered in initView; onDestroy removes the send, receive
     * and history listeners by chatId, the connection listener by instance, and resets the single
     * read-status slot to null.
     */
    public final SimpleConnectListener connectListener;
    public ReadStatusChangedListener readStatusListener;
    public HistoryMessageCallback historyCallback;
    /**
     * Created on first use by postGameStickerUpdate and the earpiece menu action respectively;
     * onDestroy cancels their pending callbacks and sets them back to null.
     */
    public Handler gameStickerHandler;
    public final ChatListExtAdapter.OnGameMsgListener gameMsgListener;
    public Handler earHandler;
    public final MessageTranslateStatusListener translateStatusListener;
    public CustomRightPrimaryPopup rightPrimaryPopup;
    /**
     * Rows chosen through action menu 3, keyed by client sequence so a row is stored once; filled
     * and emptied by updateSelectedMessage.
     */
    public final ArrayMap<String, MessageModel> selectedMessages;

    /**
     * Treats message types 0, 10 and 500 as text-like and a null model as not text;
     * isTranslateShown and isTranslatable call it before reading any translation fields.
     */
    public boolean isTextMessage(MessageModel messageModel) {
        return messageModel != null
                && (messageModel.getMessageType() == 0
                || 10 == messageModel.getMessageType()
                || 500 == messageModel.getMessageType());
    }

    /**
     * Asks for confirmation before deleting an entry from the link strip; confirming calls
     * deleteLinkVO, which sends the delete request.
     */
    public final void showDeleteLinkConfirm(ChatLinkRvAdapter.ChatLinkVO linkVO) {
        // The add and manage entries carry no link, so they are ignored here.
        if (linkVO.getLink() == null) {
            return;
        }

        CustomRightPrimaryPopup confirm = new CustomRightPrimaryPopup(this,
                StringUtils.getString(R.string.chat_message_menu_delete),
                StringUtils.getString(R.string.chat_link_tv_delete),
                StringUtils.getString(R.string.chat_link_tv_delete_tips));
        confirm.setOnConfirmClickListener(() -> deleteLinkVO(linkVO));
        new XPopup.Builder(this)
                .m(false)
                .r(true)
                .asCustom(confirm)
                .show();
    }

    // 按消息类型重新发送
    public final void resendMessage(MessageModel messageModel) {
        // Routes a resend by message type: 1, 2, 4 and 5 go through sendPreparedMessage; 6, 12, 18
        // and 21 through sendMessageInternal; 0 and 10 fall out of the checks into sendTextMessage
        // with the existing model, which can apply translation again. Any other type is dropped
        // without sending; for example type 18 passes the inner check and is resent by
        // sendMessageInternal.
        int messageType = messageModel.getMessageType();
        if (messageType != 0) {
            if (messageType == 1 || messageType == 2 || messageType == 4 || messageType == 5) {
                sendPreparedMessage(messageModel);
                return;
            }
            if (messageType == 6) {
                sendMessageInternal(messageModel);
                return;
            }
            if (messageType != 10) {
                if (messageType != 12 && messageType != 18 && messageType != 21) {
                    return;
                }
                sendMessageInternal(messageModel);
                return;
            }
        }
        sendTextMessage(null, null, messageModel);
    }

    /**
     * Handles a tap on the selection title by finding the first visible row that has a checkBox
     * view and starting multi-selection either at that row or at the one after it, depending on
     * where its checkbox sits.
     */
    public final void scrollToCheckedItem(View view) {
        int currentVisiblePos = layoutManager.findFirstVisibleItemPosition();
        if (currentVisiblePos != -1) {
            View childView = layoutManager.findViewByPosition(currentVisiblePos);
            if (childView != null) {
                View checkBox = childView.findViewById(R.id.checkBox);
                if (checkBox == null) {
                    // When the first visible row has no checkbox, later positions are searched in
                    // order and the first laid-out row with one is used; positions without a view
                    // are skipped.
                    for (int i = currentVisiblePos + 1; i < chatListAdapter.getItemCount(); i++) {
                        View nextView = layoutManager.findViewByPosition(i);
                        if (nextView != null) {
                            checkBox = nextView.findViewById(R.id.checkBox);
                            if (checkBox != null) {
                                currentVisiblePos = i;
                                break;
                            }
                        }
                    }
                }
                if (checkBox != null) {
                    int[] checkBoxLocation = new int[2];
                    checkBox.getLocationInWindow(checkBoxLocation);
                    int[] divLineLocation = new int[2];
                    mBinding.vLine2.getLocationInWindow(divLineLocation);
                    int[] rootViewLocation = new int[2];
                    mBinding.rvMsgData.getLocationInWindow(rootViewLocation);

                    // A y coordinate of 0 means a view not yet placed in the window, so nothing is
                    // selected. A checkbox above the list's top edge is partly scrolled away, and
                    // selection starts from the next row.
                    if (checkBoxLocation[1] != 0 && rootViewLocation[1] != 0) {
                        if (checkBoxLocation[1] < rootViewLocation[1]) {
                            int next = currentVisiblePos + 1;
                            if (next < chatListAdapter.getItemCount()) {
                                chatListAdapter.selectMessagesFrom(next);
                            }
                        } else {
                            int height = checkBox.getHeight();
                            // A checkbox with height 0 has not been measured, so no selection is
                            // made.
                            if (height > 0) {
                                // The row counts when its checkbox reaches to within its own
                                // height of vLine2, plus 2 px slack: with vLine2 at y 300 and a 40
                                // px box the limit is 262, so a box at y 270 selects from this row
                                // and one at y 250 from the next row.
                                if ((divLineLocation[1] - height + 2) <= checkBoxLocation[1]) {
                                    chatListAdapter.selectMessagesFrom(currentVisiblePos);
                                } else {
                                    int next = currentVisiblePos + 1;
                                    if (next < chatListAdapter.getItemCount()) {
                                        chatListAdapter.selectMessagesFrom(next);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the sticker fields from the message content into a StickersBean and hands it to
     * addStickerToCollection; a missing model or content shows the generic failure toast. The
     * content is cast to MsgStickersContent, so callers must pass sticker messages.
     */
    public final void collectStickerMessage(MessageModel messageModel) {
        if (messageModel != null && messageModel.getMessageTypeBaseModel() != null) {
            StickersBean stickersBean = new StickersBean();
            MsgStickersContent msgStickersContent = (MsgStickersContent) messageModel.getMessageTypeBaseModel();
            stickersBean.setPackageId(msgStickersContent.getPackageId());
            stickersBean.setStickerId(msgStickersContent.getStickerId());
            stickersBean.setWidth(msgStickersContent.getWidth());
            stickersBean.setFormat(msgStickersContent.getFormat());
            stickersBean.setUrl(msgStickersContent.getUrl());
            stickersBean.setName(msgStickersContent.getName());
            stickersBean.setHeight(msgStickersContent.getHeight());
            addStickerToCollection(stickersBean);
            return;
        }
        ToastUtil.showToast(R.string.common_operate_fail);
    }

    /**
     * Filters upload callbacks before posting them to the UI thread: it drops null models, models
     * with neither a server id nor a client sequence, and models whose chat id differs from this
     * chat when both ids are non-empty. An empty chat id on either side lets the model through;
     * postMessageRefresh and onMessageReceived apply the same three checks.
     */
    public synchronized void postUploadUpdate(MessageModel messageModel) {
        if (messageModel == null) {
            return;
        }
        if (messageModel.getsMsgId() == null && TextUtils.isEmpty(messageModel.getClientSeq())) {
            return;
        }
        if (!TextUtils.isEmpty(chatId) && !TextUtils.isEmpty(messageModel.getChatId())
                && !chatId.equals(messageModel.getChatId())) {
            return;
        }
        runOnUiThread(() -> applyUploadUpdate(messageModel));
    }

    /**
     * In multi mode the popup's first flag is true; for a single message it is true only when the
     * status is neither 3 nor 1, and the sender flag is added. The confirm listener is attached
     * after show and passes the popup's boolean on to confirmMessagesOperation as deleteRemote.
     */
    public void showDeleteConfirm(boolean multiMode, MessageModel messageModel, List<MessageModel> modelList) {
        MessageDeleteConfirmPopup deleteConfirmPop;
        if (multiMode) {
            deleteConfirmPop = new MessageDeleteConfirmPopup(this, true, isGroup, getGroupMemberRole());
        } else {
            deleteConfirmPop = new MessageDeleteConfirmPopup(this,
                    messageModel.getMsgStatus() != 3 && messageModel.getMsgStatus() != 1,
                    messageModel.isMeSend(), isGroup, getGroupMemberRole());
        }
        new XPopup.Builder(this)
                .m(false)
                .asCustom(deleteConfirmPop)
                .show();
        deleteConfirmPop.setOnConfirmClickListener(deleteRemote -> confirmMessagesOperation(multiMode, modelList, messageModel, deleteRemote));
    }

    // 链接区域
    public final void showLinkSettingPopup() {
        // Opens at most one settings popup, anchored on areaLink and sharing linkVOList with the
        // strip; its delete action asks for confirmation and its edit action opens the editor for
        // that entry's link.
        if (chatLinksSettingPopup == null) {
            chatLinksSettingPopup = new ChatLinksSettingPopup(this, linkVOList);
            chatLinksSettingPopup.setOnOperateListener(new ChatLinksSettingPopup.OnOperateListener() {
                @Override
                public void onDelete(ChatLinkRvAdapter.ChatLinkVO vo) {
                    showDeleteLinkConfirm(vo);
                }

                @Override
                public void onEdit(ChatLinkRvAdapter.ChatLinkVO vo) {
                    showLinkModifyPopup(vo.getLink(), null);
                }
            });
            new XPopup.Builder(this)
                    .m(false)
                    .n(Boolean.FALSE)
                    .r(true)
                    .A(new SimpleCallback() {
                        @Override
                        public void h(BasePopupView popupView) {
                            super.h(popupView);
                            // Clearing the reference in the h callback lets showLinkSettingPopup
                            // build a new popup next time; while the field is set, calls to it do
                            // nothing.
                            BaseChatActivity.this.chatLinksSettingPopup = null;
                        }
                    })
                    .f(mBinding.areaLink)
                    .asCustom(chatLinksSettingPopup)
                    .show();
        }
    }

    /**
     * Sends the delete for the entry's link id while a loading dialog is shown, with chat type 2
     * for groups and 1 for single chats. The entry must carry a link, which showDeleteLinkConfirm
     * checks before this is reached.
     */
    public final void deleteLink(ChatLinkRvAdapter.ChatLinkVO linkVO) {
        showLoadingDialog("");
        HttpEngine.request(new ChatLinkDeleteApi()
                        .setUserUid(userUid)
                        .setChatId(chatId)
                        .setLinkId(linkVO.getLink().getId())
                        .setChatType(isGroup ? 2 : 1),
                new SimpleHttpCallback<HttpData<Boolean>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<Boolean> result) {
                        BaseChatActivity.this.hideDialog();
                        // A response without data is routed into onFail, which hides the dialog
                        // like any other failure.
                        if (result.getData() == null) {
                            onFail(new IllegalArgumentException("result.getData() == null"));
                            return;
                        }
                        // Only a true result removes the entry from the shared list, the strip and
                        // an open settings popup; false shows the server's business error message
                        // for the response code.
                        if (result.getData().booleanValue()) {
                            linkVOList.remove(linkVO);
                            chatLinkAdapter.notifyDataSetChanged();
                            removeLinkFromPopup(linkVO);
                            ToastUtil.showToast(R.string.chat_link_toast_delete_success);
                        } else {
                            ToastUtil.showToast(BusinessCodeManager.getInstance().getErrorMessage(result.getCode(), result.getMessage()));
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                        BaseChatActivity.this.hideDialog();
                    }
                });
    }

    /**
     * Shaped as a Utils.Func1 so checkAuthorityThen can call it; the argument is unused and null
     * is returned. The compress size preference is parsed into compressKb for openGallery, and a
     * value that is not a number, such as "abc" or an empty string, falls back to 200.
     */
    public final Object openImageVideoPicker(Object obj) {
        String compressSize = SpManager.getInstance().getCompressSize();
        long compressKb;
        try {
            compressKb = Long.parseLong(compressSize);
        } catch (Exception exception) {
            exception.printStackTrace();
            compressKb = 200L;
        }
        PictureSelectorUtil.openGallery(this, compressKb, new SelectImageListener() {
            @Override
            public void onSelected(ArrayList<LocalMedia> localMediaList) {
                sendPickedMedia(localMediaList);
            }
        });
        return null;
    }

    /**
     * Confirm action of the group cancel-all dialog; passes top type 3 to the subclass's
     * updateTopMessage.
     */
    public final void cancelAllTop(String messageId) {
        updateTopMessage(messageId, 3);
    }

    /**
     * Offers 1, 7 and 30 day entries, plus a close entry only while scheduled deletion is on. The
     * picked index goes to onScheduleOptionPicked, which maps positions 0, 1 and 2 to those day
     * counts and the close entry to 0.
     */
    public final void showScheduleDeleteMenu() {
        String[] listOfOptions;
        if (scheduleDeleteEnabled) {
            listOfOptions = new String[]{getString(R.string.chat_manage_schedule_delete_day, "1"),
                    getString(R.string.chat_manage_schedule_delete_day, "7"),
                    getString(R.string.chat_manage_schedule_delete_day, "30"),
                    getString(R.string.chat_manage_schedule_delete_close)};
        } else {
            listOfOptions = new String[]{getString(R.string.chat_manage_schedule_delete_day, "1"),
                    getString(R.string.chat_manage_schedule_delete_day, "7"),
                    getString(R.string.chat_manage_schedule_delete_day, "30")};
        }
        new XPopup.Builder(this)
                .q(true)
                .n(Boolean.TRUE)
                .v(Boolean.FALSE)
                .p(Boolean.TRUE)
                .d("", listOfOptions, null,
                        -1, (option, title) -> onScheduleOptionPicked(option, title),
                        R.layout.pop_bottom_list,
                        R.layout.pop_bottom_list_item)
                .show();
    }

    /**
     * Scrolls to the newest row only when the adapter reports the model as added, the list is not
     * in multi-select mode, the user was already at the bottom and the list has rows.
     */
    public final void appendMessageOnUi(MessageModel messageModel) {
        if (chatListAdapter.addMessage(messageModel) && !chatListAdapter.isMultiSelectMode() && atBottom && !messageList.isEmpty()) {
            scrollToBottom();
        }
    }

    // 删除阅后即焚时间之前的消息
    public void deleteScheduledMessages(long deleteStartTime, long duration) {
        // An argument of -1 in either position skips all work, and duration is used only for that
        // check. Messages up to deleteStartTime are first deleted from storage, then trimmed from
        // the screen.
        if (deleteStartTime != -1L && duration != -1L) {
            LogUtils.dTag("BaseChatActivity", "doRealScheduleDelete, deleteStartTime= " + deleteStartTime);
            LogUtils.dTag("BaseChatActivity", "doRealScheduleDelete, delete database success= "
                    + OIM.getInstance().getMessageManager().deleteMessagesBefore(chatId, deleteStartTime));
            // Finds the last row whose time is not after deleteStartTime, which relies on
            // messageList being in ascending time order. With times 10, 20, 30, 40 and a start of
            // 25 the loop breaks at 30 with lastIndex 1, keeping 30 and 40; if every row is older
            // the list is emptied, and if the first row is newer lastIndex stays -1 and the screen
            // is left alone.
            int lastIndex = -1;
            for (int index = 0; index < messageList.size(); index++) {
                if (messageList.get(index).getMsgTime() > deleteStartTime) {
                    lastIndex = index - 1;
                    break;
                }
                lastIndex = index;
            }
            if (lastIndex >= 0) {
                List<MessageModel> newList = new CopyOnWriteArrayList<>(messageList.subList(lastIndex + 1, messageList.size()));
                LogUtils.dTag("BaseChatActivity", "doRealScheduleDelete, deleteMsgList, newListSize= " + newList.size());
                refreshMessageList(newList);
            }
        }
    }

    /// 清除所有翻译缓存
    public void clearTranslateCache() {
        // Clears the cached translations and the per-message translation state for this user and
        // chat, then asks for the translation config again.
        TranslateManager.getInstance().clearTranslateCache(userUid, chatId, false);
        MessageTranslateManage.getInstance().clearTranslateState(userUid, chatId);
        reloadTranslateEntity();
    }

    /**
     * Collects the client sequence of every selected row that canForward accepts. If some were
     * rejected, a tips popup appears and confirming forwards only the accepted ones, so 5 selected
     * with 1 rejected forwards 4; otherwise forwarding starts at once. mergeForwardMode comes from
     * the merge or single forward button.
     */
    public final void forwardSelected(boolean mergeForwardMode) {
        //校验是否存在不支持的转发消息
        ArrayList<String> validMsgIdList = new ArrayList<>();
        for (MessageModel selected : chatListAdapter.getSelectedMessages()) {
            if (canForward(selected)) {
                validMsgIdList.add(selected.getClientSeq());
            }
        }

        if (validMsgIdList.size() != chatListAdapter.getSelectedMessages().size()) {
            //不符合转发条件的消息
            ForwardHasNotSupportTipsPopup tipsPopup = new ForwardHasNotSupportTipsPopup(this);
            new XPopup.Builder(this)
                    .m(false)
                    .asCustom(tipsPopup)
                    .show();
            tipsPopup.setOnConfirmClickListener(() -> forwardSelectedAgain(validMsgIdList, mergeForwardMode));
            return;
        }
        startForwardSelect(validMsgIdList, mergeForwardMode);
    }

    /**
     * Turns each picked item into a file, image or video message by its MIME type, skipping items
     * that are neither image nor video; MessageMediaUtil's size rules decide when an image or
     * video goes out as a plain file instead. A null file or a missing video cover returns from
     * the whole method, so the remaining items of that pick are not sent.
     */
    public final void sendPickedMedia(ArrayList<LocalMedia> localMediaList) {
        // isSendEnabled is checked once for the whole batch, not per item.
        if (!isSendEnabled()) {
            return;
        }
        for (int i = 0; i < localMediaList.size(); i++) {
            LocalMedia localMedia = localMediaList.get(i);
            if (localMedia.getMimeType().contains("image")) {
                File file = PictureSelectorUtil.getMediaFile(getApplicationContext(), localMedia);
                if (file == null) {
                    return;
                }
                if (MessageMediaUtil.isImageSendAsFile(localMedia, file.length())) {
                    sendMessage(MessageModelBuilder.getInstance().buildFileMessage(file.getName(), file.getPath()));
                } else {
                    sendMessage(MessageModelBuilder.getInstance().buildImageMessage(file, null));
                }
            } else if (localMedia.getMimeType().contains("video")) {
                File file = PictureSelectorUtil.getMediaFile(getApplicationContext(), localMedia);
                if (file == null) {
                    return;
                }
                if (MessageMediaUtil.isVideoSendAsFile(file.length())) {
                    sendMessage(MessageModelBuilder.getInstance().buildFileMessage(file.getName(), file.getPath()));
                } else {
                    File firstVideoSecond = PictureSelectorUtil.getVideoCover(getApplicationContext(), file);
                    if (firstVideoSecond == null) {
                        return;
                    }
                    sendMessage(MessageModelBuilder.getInstance().buildVideoMessage(file, firstVideoSecond));
                }
            }
        }
    }

    /**
     * Opens the link editor for an existing link when chatLinkDTO is set, or for a new link
     * prefilled with url; both null is the plain add button.
     */
    public final void showLinkModifyPopup(ChatLinkGetListApi.ChatLinkDTO chatLinkDTO, String url) {
        ChatLinkModifyPopup pop = new ChatLinkModifyPopup(this, chatId, isGroup, chatLinkDTO, url);
        pop.setOnSaveListener(new ChatLinkModifyPopup.OnSaveListener() {
            @Override
            public void onSaved(ChatLinkGetListApi.ChatLinkDTO newLink) {
                if (newLink == null) {
                    return;
                }

                ChatLinkRvAdapter.ChatLinkVO newChatLinkVO = new ChatLinkRvAdapter.ChatLinkVO(newLink);
                // indexOf relies on ChatLinkVO equality to find the edited link and replace it in
                // place; an unmatched link is appended after the current entries. An open settings
                // popup is then closed so it does not keep showing the old list.
                int index = linkVOList.indexOf(newChatLinkVO);
                if (index >= 0) {
                    //update
                    linkVOList.set(index, newChatLinkVO);
                } else {
                    //add
                    linkVOList.add(newChatLinkVO);
                }
                chatLinkAdapter.notifyDataSetChanged();
                dismissLinkPopup();
            }

            @Override
            public void onClosed() {
                // Closing the editor calls the onChatReady hook, which is empty unless a subclass
                // overrides it.
                onChatReady();
            }
        });
        new XPopup.Builder(this)
                .h(Boolean.TRUE)
                .m(false)
                .r(true)
                .k(Boolean.FALSE)
                .asCustom(pop)
                .show();
    }

    // 链接区域
    public final void onLinkItemClick(BaseQuickAdapter adapter, View view, int position) {
        // A position with no item returns null from getItemOrNull and the click is ignored.
        ChatLinkRvAdapter.ChatLinkVO chatLinkVO = chatLinkAdapter.getItemOrNull(position);
        if (chatLinkVO != null) {
            openLink(position, chatLinkVO);
        }
    }

    /**
     * Target of the runOnUiThread repost in refreshMessageList, so the refresh runs again on the
     * main thread.
     */
    public final void refreshMessageListOnUi(List<MessageModel> data) {
        refreshMessageList(data);
    }

    public final void copyText(String text) {
        ClipboardUtils.copyText(text);
        ToastUtil.showToast(R.string.copy_success);
    }

    /**
     * Back first leaves multi-select mode and consumes the press. Otherwise it triggers an
     * immediate read-report tick and returns false, handing the press on to the default handling.
     */
    @Override
    public boolean onHandleOnBackPressed() {
        if (chatListAdapter != null && chatListAdapter.isMultiSelectMode()) {
            exitMultiSelect();
            return true;
        }
        refreshHandler.sendEmptyMessage(0);
        return false;
    }

    /**
     * Confirm action of the single-chat cancel-all dialog; like cancelAllTop it passes top type 3.
     */
    public final void cancelTopAllSingle(String messageId) {
        updateTopMessage(messageId, 3);
    }

    /**
     * Stamps an outgoing model with this chat's id, chat type 1 for group or 0 for single, and
     * status 1. A fresh client sequence from MsgBean.getFpMsgId is assigned only when none exists,
     * so a resend keeps its sequence and its old row can be found and removed.
     */
    public final void prepareMessage(MessageModel messageModel) {
        messageModel.setChatId(chatId);
        messageModel.setFromUid(chatId);
        messageModel.setChatType(isGroup ? 1 : 0);
        messageModel.setMsgStatus(1);
        if (TextUtils.isEmpty(messageModel.getClientSeq())) {
            messageModel.setClientSeq(MsgBean.getFpMsgId());
        }
    }

    public final void onMultiSelectCountChanged(int count) {
        updateMultiSelectCount(count);
    }

    /**
     * Shows a loading dialog and asks the message manager to recall the message; onWithdrawResult
     * hides the dialog and removes the row by client sequence on success.
     */
    public final void requestWithdraw(MessageModel messageModel) {
        showLoadingDialog("");
        OIM.getInstance().getMessageManager().recallMessage(OIMMsgBeanConverterUtils.toMsgBean(messageModel),
                (clientSeq, success) -> onWithdrawResult(clientSeq, success));
    }

    /**
     * Looks up the client sequence in the adapter's data, stops that message's voice if it is
     * playing, removes the same index from messageList and notifies the removal. Rows from that
     * index to the end are marked changed: removing index 3 of 10 leaves 9 rows and rebinds 6.
     * Only the first match is removed.
     */
    public final void removeMessageByClientSeq(String clientSeq) {
        if (TextUtils.isEmpty(clientSeq)) {
            return;
        }

        List<MessageModel> dataList = chatListAdapter.getData();
        if (dataList.isEmpty()) {
            return;
        }

        for (int index = 0; index < dataList.size(); index++) {
            if (dataList.get(index).getClientSeq().equals(clientSeq)) {
                VoicePlayer.getInstance().stopIfPlaying(clientSeq);
                messageList.remove(index);
                chatListAdapter.notifyItemRemoved(index);
                //刷新下面的数据
                int count = chatListAdapter.getItemCount() - index;
                if (count > 0) {
                    chatListAdapter.notifyItemRangeChanged(index, count);
                }
                return;
            }
        }
    }

    /**
     * 显示文本消息操作
     */
    public final void showTextActionMenu(MessageModel messageModel) {
        // Shows the message's action list as a bottom menu when the list exists, the user has
        // manage permission and the type is 0 or 10; picking an entry opens the link editor with
        // that text through onTextActionPicked. The content is cast to MsgTextContent before any
        // check, so callers must pass text content.
        MsgTextContent msgTextContent = (MsgTextContent) messageModel.getMessageTypeBaseModel();
        if (msgTextContent.getActionList() == null) {
            return;
        }
        if (!hasManagePermission()) {
            return;
        }
        if (messageModel.getMessageType() == 0 || messageModel.getMessageType() == 10) {
            List<String> actionList = msgTextContent.getActionList();
            String[] actionListString = actionList.toArray(new String[actionList.size()]);
            new XPopup.Builder(this)
                    .p(Boolean.TRUE)
                    .d("", actionListString, null,
                            -1, (position, text) -> onTextActionPicked(position, text),
                            com.obsarex.base.R.layout.pop_bottom_list,
                            com.obsarex.base.R.layout.pop_bottom_list_item)
                    .show();
        }
    }

    /**
     * With the speaker, tapping a playing voice stops it and skips to the row refresh; otherwise,
     * and always for the earpiece, current playback is stopped and this message starts. The
     * playing flag is set before play so the row shows it at once, and the message's server id
     * joins the read queue if not already there.
     */
    public final void playVoiceMessage(MessageModel messageModel, boolean useSpeaker) {
        MsgVoiceContent voiceContent = (MsgVoiceContent) messageModel.getMessageTypeBaseModel();
        // break play jumps past the start-playback code straight to the final row refresh.
        play:
        {
            if (useSpeaker) {
                if (voiceContent.isPlaying()) {
                    VoicePlayer.getInstance().stop();
                    voiceContent.setPlaying(false);
                    break play;
                }
            } else {
                VoicePlayer.getInstance().stop();
                voiceContent.setPlaying(false);
            }
            Pair<?, ?> mediaPaths = MessageExtUtils.getMediaPaths(messageModel);
            voiceContent.setPlaying(true);
            VoicePlayer.getInstance().play(new VoicePlayListener() {
                @Override
                public void onStart(String id) {
                    ((MsgVoiceContent) messageModel.getMessageTypeBaseModel()).setPlaying(true);
                    BaseChatActivity.this.chatListAdapter.notifyMessageChanged(messageModel);
                }

                @Override
                public void onProgress(String id, int progress) {
                }

                @Override
                public void onComplete(String id) {
                    MsgVoiceContent content = (MsgVoiceContent) messageModel.getMessageTypeBaseModel();
                    content.setPlaying(false);
                    // Finishing an incoming voice marks it read and listened locally and stores
                    // voice read status 1 for its client sequence; own messages only lose the
                    // playing flag.
                    if (!messageModel.isMeSend()) {
                        messageModel.setRead(true);
                        content.setListened(true);
                        OIM.getInstance().getMessageManager().updateVoiceReadStatus(BaseChatActivity.this.chatId, messageModel.getClientSeq(), 1);
                    }
                    BaseChatActivity.this.chatListAdapter.notifyMessageChanged(messageModel);
                }
            }, "" + messageModel.getClientSeq(), (String) mediaPaths.second, this, useSpeaker);
            String sMsgId = messageModel.getsMsgId();
            if (!pendingReadIds.contains(sMsgId)) {
                pendingReadIds.add(sMsgId);
            }
        }
        LogUtils.dTag("BaseChatActivity", "\u66f4\u65b0\u8bed\u97f3\u6d88\u606f\u72b6\u6001: ----->" + messageModel);
        chatListAdapter.notifyMessageChanged(messageModel);
    }

    /**
     * Reads the chat's deletion schedule with chat type 1 for groups and 0 for single chats. A
     * days value of 0 or more sets scheduleDeleteEnabled to days != 0; negative values, failed
     * results and missing data leave the flag unchanged, and errors go to HttpExceptionHandler.
     */
    public final void loadScheduleInfo() {
        HttpEngine.request(new ScheduleGetInfoApi().setUserUid(userUid).setChatId(chatId).setChatType(isGroup ? 1 : 0),
                new SimpleHttpCallback<HttpData<ScheduleGetInfoApi.Response>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<ScheduleGetInfoApi.Response> result) {
                        if (result != null && result.isSuccess() && result.getData() != null && result.getData().getDays() >= 0) {
                            int days = result.getData().getDays();
                            BaseChatActivity.this.scheduleDeleteEnabled = days != 0;
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        HttpExceptionHandler.handle(e);
                    }
                });
    }

    /**
     * Hook run when the connection reaches state 1 and when the link editor closes; empty by
     * default.
     */
    public void onChatReady() {
    }

    // 设置阅后即焚
    public final void setScheduleInfo(int days) {
        // Saves the day count, where 0 switches deletion off. The flag changes only after a
        // successful response, so days 7 turns it on and days 0 turns it off; an unsuccessful
        // response shows the business error message and leaves the flag as it was.
        HttpEngine.request(new ScheduleSetInfoApi().setUserUid(userUid).setChatId(chatId).setDays(days).setChatType(isGroup ? 1 : 0),
                new SimpleHttpCallback<HttpData<String>>(new HttpListener<>()) {
                    @Override
                    public void onFail(Exception e) {
                        HttpExceptionHandler.handle(e);
                    }

                    @Override
                    public void onSucceed(HttpData<String> result) {
                        if (!result.isSuccess()) {
                            ToastUtil.showToast(BusinessCodeManager.getInstance().getErrorMessage(result.getCode(), result.getMessage()));
                            return;
                        }
                        ToastUtil.showToast(R.string.set_success);
                        BaseChatActivity.this.scheduleDeleteEnabled = days != 0;
                    }
                });
    }

    /**
     * Handles one received message. A non-empty sender id that differs from chatId is ignored
     * first. Type 8 with recall content removes the recalled row and may add a notice; type 9
     * removes by server id; type 100 with display type 4 reloads the first history page; type 100
     * with display type 2321 applies a deletion schedule; the subclass's handleCustomMessage may
     * consume the rest, and anything left is appended.
     */
    public void onChatMessageReceive(MessageModel messageModel) {
        if (messageModel != null && !TextUtils.isEmpty(messageModel.getFromUid()) && !messageModel.getFromUid().equals(chatId)) {
            return;
        }
        if (messageModel == null) {
            return;
        }
        int messageType = messageModel.getMessageType();
        if (messageType != 8) {
            if (messageType == 9) {
                removeMessageBySMsgId(messageModel.getsMsgId());
                return;
            }
            if (messageModel.getMessageType() == 100 && messageModel.getDisplayType() == 4) {
                loadHistory(true, null);
                return;
            }
            if (messageModel.getMessageType() == 100 && messageModel.getDisplayType() == 2321) {
                // 阅后即焚通知
                try {
                    MsgBaseContent baseContent = messageModel.getMessageTypeBaseModel();
                    if (baseContent instanceof MsgSystemContent) {
                        MsgSystemContent systemContent = (MsgSystemContent) baseContent;
                        // A schedule of "0" days deletes nothing. Otherwise everything older than
                        // the message time minus the schedule is removed: 7 days is 7 × 86400000 =
                        // 604800000 ms before msgTime. A day count that does not parse throws and
                        // is only logged.
                        if (!systemContent.getScheduleDays().equals("0")) {
                            long msgTime = messageModel.getMsgTime();
                            long duration = Long.parseLong(systemContent.getScheduleDays()) * 86400000L;
                            deleteScheduledMessages(msgTime - duration, duration);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            if (handleCustomMessage(messageModel)) {
                return;
            }
            onMessageReceived(messageModel);
        } else {
            MsgBaseContent baseContent = messageModel.getMessageTypeBaseModel();
            if (baseContent instanceof MsgRecallContent) {
                MsgRecallContent recallContent = (MsgRecallContent) baseContent;
                removeMessageBySMsgId(recallContent.getRecallMsgId());
                // The recalled row is removed in every case; the notice row is added only when the
                // recall content asks for it.
                if (!recallContent.isShowRecallNotice()) {
                    return;
                }
                appendRecallMessage(messageModel);
            }
        }
    }

    /**
     * Does nothing until initView has created the adapter.
     */
    public final void updateMessageStatus(MessageModel messageModel, int channel, int status) {
        if (chatListAdapter != null) {
            chatListAdapter.updateMessageStatus(messageModel, channel, status);
        }
    }

    public final void onBackClick(View view) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    public final void onChatSettingClick(View view) {
        openChatSetting();
    }

    //拉取翻译配置
    public final void reloadTranslateEntity() {
        // Only asks TranslateManager to fetch the config again; translateEntity itself is re-read
        // in refreshTranslateSwitch.
        TranslateManager.getInstance().fetchTranslateConfig(userUid, chatId);
    }

    /**
     * Closes the tips popup and the input panel, leaves the chat through the message manager
     * unless the chat id is "100002", then finishes every activity in ActivityUtils' list except
     * those whose simple class name is MainActivity.
     */
    public void exitChat() {
        dismissTipsPopup();
        mBinding.chatBottomBar.hideInputPanel();
        if (!"100002".equals(chatId)) {
            OIM.getInstance().getMessageManager().leaveChat(chatId, isGroup);
        }
        for (Activity activity : ActivityUtils.getActivityList()) {
            //保留首页
            if (activity.getClass().getSimpleName().equals("MainActivity")) {
                continue;
            }
            activity.finish();
        }
    }

    @Override
    public void initView() {
        // Three launch forms: with "sessionId" the chat id and avatar come from "converId" and
        // "senderAvatar"; with "isComeInWithPosition" the jump message may also be read; anything
        // else uses the plain "chatId", "chatName" and "chatAvatar" extras. chatId must be set
        // before the registrations below, several of which are keyed by it.
        if (getIntent().hasExtra("sessionId")) {
            //由会话列表进入
            chatId = getIntent().getExtras().getString("converId");
            chatName = getIntent().getExtras().getString("chatName");
            chatAvatar = getIntent().getExtras().getString("senderAvatar");
        } else if (getIntent().hasExtra("isComeInWithPosition")) {
            chatId = getIntent().getExtras().getString("chatId");
            chatName = getIntent().getExtras().getString("chatName");
            chatAvatar = getIntent().getExtras().getString("chatAvatar");
            comeInWithPosition = getIntent().getExtras().getBoolean("isComeInWithPosition", false);
            if (comeInWithPosition) {
                jumpMessage = (MessageModel) getIntent().getExtras().getSerializable("jumpMessageModel");
            }
        } else {
            //其他页面进入
            chatId = getIntent().getStringExtra("chatId");
            chatName = getIntent().getStringExtra("chatName");
            chatAvatar = getIntent().getStringExtra("chatAvatar");
        }

        OIM.getInstance().getConnectManager().addConnectListener(connectListener);

        userInfo = SpManager.getInstance().getUserInfo();
        // Without a stored user, userUid is an empty string and later requests still send it.
        userUid = userInfo == null ? "" : userInfo.getUserUid();
        NotificationManager.getInstance().clearNotification(chatId);//清除通知缓存

        loadScheduleInfo();

        // The adapter receives messageList and the current isGroup value; own avatar and name are
        // null when no user is stored.
        chatListAdapter = new ChatListExtAdapter(messageList, userUid, isGroup);
        chatListAdapter.setOwnAvatar(userInfo == null ? null : userInfo.getAvatar());
        chatListAdapter.setOwnName(userInfo == null ? null : userInfo.getNickname());
        chatListAdapter.setChatAvatar(chatAvatar);
        chatListAdapter.setChatName(chatName);
        layoutManager = new CustomLinearLayoutManager(this);
        mBinding.rvMsgData.setLayoutManager(layoutManager);
        mBinding.rvMsgData.setAdapter(chatListAdapter);
        mBinding.srlMsg.setEnableRefresh(true);

        mBinding.chatBottomBar.setRecyclerView(mBinding.rvMsgData).setContentView(mBinding.rlChatContentListRoot);

        // Starts the two-second read-receipt loop handled by refreshHandler.
        refreshHandler.sendEmptyMessageDelayed(0, 2000L);
        /// 禁用动画
        disableItemAnimator();

        /// 注册翻译状态回调
        MessageTranslateManage.getInstance().addStatusListener(translateStatusListener);

        ////链接区域
        mBinding.areaLink.setVisibility(linkAreaEnabled ? View.VISIBLE : View.GONE);
        // The link strip is built and its buttons set up only when linkAreaEnabled is true;
        // otherwise chatLinkAdapter stays null.
        if (linkAreaEnabled) {
            initLinkArea();
            initBottomLinkVisibility();
        }

        //清除未读数
        clearUnread();

        BootInfo bootInfo = SpManager.getInstance().getBootInfo();
        // Call menu widgets show when there is no boot info or config, or when the audio-and-video
        // flag equals 1; any other value hides both.
        boolean isOpenAudioAndVideo = bootInfo == null || bootInfo.getConfigInfo() == null || bootInfo.getConfigInfo().getEnableAudioAndVideoCalls() == 1;
        mBinding.chatBottomBar.getVideoCallMenuWidget().setVisibility(isOpenAudioAndVideo ? View.VISIBLE : View.GONE);
        mBinding.chatBottomBar.getVoiceCallMenuWidget().setVisibility(isOpenAudioAndVideo ? View.VISIBLE : View.GONE);

        //弹窗
        popupBuilder = new XPopup.Builder(this)
                .n(Boolean.FALSE)
                .i(DimenUtils.dp2px(20.0F))
                .x(XPopupUtils.o(this, 6.0F));

        // The decor view listener feeds onKeyboardLayoutChanged, whose softKeyboardHeight is later
        // given to the long-press menu popup.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);

        String chatLocalMessage = OIM.getInstance().getConversationManager().getDraft(chatId);
        // A stored draft for this chat is restored into the input as text content.
        if (!TextUtils.isEmpty(chatLocalMessage)) {
            //草稿
            TextMsgContent textMsgContent = TextMsgContent.from(chatLocalMessage);
            mBinding.chatBottomBar.setTextContent(textMsgContent);
        }

        setupRecyclerPool();

        /// 翻译相关初始化
        translateEntity = TranslateManager.getInstance().getSendTranslateEntity(userUid, chatId);
        // The send entity is re-read on every onResume by refreshTranslateSwitch; the receive
        // entity is read once here.
        channelTranslateEntity = TranslateManager.getInstance().getReceiveTranslateEntity(userUid, chatId);

        //加载历史消息
        OIM.getInstance().getMessageManager().addSendListener(chatId, sendListener);
        // These listeners are registered before loadHistory so the first page's callbacks reach
        // this screen; the read-status listener is a single slot that onDestroy resets to null.
        OIM.getInstance().getMessageManager().addReceiveListener(chatId, receiveListener);
        OIMCenter.getInstance().addHistoryCallback(chatId, historyCallback);
        OIM.getInstance().getMessageManager().setReadStatusListener(readStatusListener);
        loadHistory(true, null);

        initTopMessageList();
    }

    /**
     * 翻译次数不足
     *
     * @param isSend 是否是发送自动翻译
     */
    public void refreshTranslateInsufficient(boolean isSend) {
        // Turns send translation off, clears this chat's translation cache and state, and shows
        // the insufficient-quota tip; isSend is not read, so send and receive failures take the
        // same path.
        resetTranslateStatus();
        clearTranslateCache();
        ToastUtil.showToast(getResources().getString(R.string.chat_translate_insufficient_tips));
    }

    /**
     * Sends one file message per path in the "pathList" extra of an OK result; a cancelled result,
     * missing data or a missing list does nothing, and isSendEnabled is checked once for all
     * paths.
     */
    public final void onFilePicked(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Intent responseIntent = result.getData();
            if (responseIntent != null) {
                List<String> selectedFilePaths = responseIntent.getStringArrayListExtra("pathList");
                if (selectedFilePaths != null) {
                    if (!isSendEnabled()) {
                        return;
                    }
                    for (String filePath : selectedFilePaths) {
                        File file = FileUtil.getFile(filePath);
                        sendMessage(MessageModelBuilder.getInstance().buildFileMessage(file.getName(), file.getPath()));
                    }
                }
            }
        }
    }

    /// 重置翻译按钮状态
    public void resetTranslateStatus() {
        // Keeps the entity returned after switching send translation off for this chat, then
        // fetches the config again.
        translateEntity = TranslateManager.getInstance().switchSendTranslate(userUid, chatId, false);
        reloadTranslateEntity();
    }

    /**
     * Runs on the UI thread after postUploadUpdate's checks and passes the model to the adapter's
     * addMessage.
     */
    public final void applyUploadUpdate(MessageModel messageModel) {
        chatListAdapter.addMessage(messageModel);
    }

    /**
     * Creates the strip's adapter over linkVOList with 10 spacing, a last line and colour 0, which
     * is fully transparent, and puts the add entry first. loadLinks later appends server links
     * after it, and updateManageLinkVisibility inserts the manage entry at index 1.
     */
    public final void initLinkArea() {
        chatLinkAdapter = new ChatLinkRvAdapter(linkVOList);
        chatLinkAdapter.setOnItemClickListener((adapter, view, position) -> onLinkItemClick(adapter, view, position));
        mBinding.rvLink.setAdapter(chatLinkAdapter);
        mBinding.rvLink.addItemDecoration(new XLinearBuilder(this)
                .setSpacing(10.0F)
                .setShowLastLine(true)
                .setColor(0)
                .build());
        linkVOList.add(addLinkVO);
        chatLinkAdapter.notifyDataSetChanged();
    }

    public final void onUploadUpdate(MessageModel messageModel) {
        postUploadUpdate(messageModel);
    }

    /**
     * Clears any reply quote and closes the input panel. If a tips popup already exists only its
     * text is replaced; otherwise a new one is shown whose confirm button finishes the activity,
     * and dismissTipsPopup clears the reference.
     */
    public void showTipsPopup(String content) {
        mBinding.chatBottomBar.clearQuote();    //取消回复消息
        mBinding.chatBottomBar.hideInputPanel();
        if (tipsPopup != null) {
            tipsPopup.setContent(content);
            return;
        }
        tipsPopup = new TipsPopup(this, "", content);
        tipsPopup.setOnConfirmClickListener(this::finish);
        new XPopup.Builder(this)
                .m(false)
                .j(Boolean.FALSE)
                .k(Boolean.FALSE)
                .asCustom(tipsPopup)
                .show();
    }

    /**
     * Builds preview entries from the chat's media messages, each with its formatted media URL and
     * the second media path, marking type 2 as video, and opens the previewer at the current
     * message. If the current message is not in the list, the start index is the list size, one
     * past the last entry. Nothing happens once the activity is finishing, and any exception shows
     * the failure toast.
     */
    public final void showImagePreview(MessageModel currentMessage, List<MsgBean> mediaMessages) {
        if (!isFinishing() && !isDestroyed()) {
            try {
                List<MessageModel> messageModels = OIMMsgBeanConverterUtils.toMessageModels(mediaMessages);
                List<PreviewModel> filterModelList = new ArrayList<>();
                for (MessageModel model : messageModels) {
                    Pair<?, ?> mediaUrlPair = MessageExtUtils.getMediaPaths(model);
                    boolean videoMessage = model.getMessageType() == 2;
                    filterModelList.add(new PreviewModel(MessageExtUtils.formatUrl(model.getMessageTypeBaseModel().getMediaUrl()),
                            (String) mediaUrlPair.second, videoMessage));
                }
                PicturePreviewUtil.preview(this, filterModelList,
                        !messageModels.contains(currentMessage) ? filterModelList.size() : messageModels.indexOf(currentMessage));
            } catch (Exception e) {
                ToastUtil.showToast(R.string.common_operate_fail);
            }
        }
    }

    public final void withdrawConfirmed(MessageModel messageModel) {
        //请求撤回
        requestWithdraw(messageModel);
    }

    /**
     * Sends the sticker's fields to the collection API; any success response adds the sticker to
     * EmojiManage's collection and toasts, without looking at the response data.
     */
    public final void addStickerToCollection(StickersBean stickersBean) {
        HttpEngine.requestBound(this,
                new StickersCollectAddApi()
                        .setUserUid(userUid)
                        .setStickerId(stickersBean.getStickerId())
                        .setUrl(stickersBean.getUrl())
                        .setName(stickersBean.getName())
                        .setWidth(stickersBean.getWidth())
                        .setHeight(stickersBean.getHeight())
                        .setPackageId(stickersBean.getPackageId()),
                new SimpleHttpCallback<HttpData<String>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<String> result) {
                        EmojiManage.getInstance().addCollectedSticker(stickersBean);
                        ToastUtil.showToast(R.string.chat_link_toast_add_success);
                    }
                });
    }

    // 链接管理
    public final void onLinkSettingClick(View view) {
        showLinkSettingPopup();
    }

    /**
     * The search popup's send skips null stickers and goes through sendStickerMessage, collect
     * reuses addStickerToCollection, and the mall opens for this chat.
     */
    public final void showStickersSearch() {
        new XPopup.Builder(this)
                .g(false)
                .l(false)
                .m(false)
                .x(-getNavigationBarHeightApi15())
                .asCustom(new MessageStickersSearchPopup(this, userUid, chatId, new MessageStickersSearchPopup.OnActionListener() {
                    @Override
                    public void onSend(StickersBean stickersBean) {
                        if (stickersBean == null) {
                            return;
                        }
                        sendStickerMessage(stickersBean);
                    }

                    @Override
                    public void onCollect(StickersBean stickersBean) {
                        addStickerToCollection(stickersBean);
                    }

                    @Override
                    public void onOpenMall() {
                        StickersMallActivity.start(BaseChatActivity.this, BaseChatActivity.this.chatId);
                    }
                }))
                .show();
    }

    /**
     * Copies the pending ids into readIds under a lock on pendingReadIds and clears the pending
     * list only while autoClearPending is set; the batch goes out as one JSON array in a single
     * read receipt. An empty queue sends nothing.
     */
    public final void reportReadMessages() {
        if (!pendingReadIds.isEmpty()) {
            synchronized (pendingReadIds) {
                readIds.clear();
                readIds.addAll(pendingReadIds);
                if (autoClearPending) {
                    pendingReadIds.clear();
                }
            }
            //发送已读列表
            OIM.getInstance().getMessageManager().sendReadReceipt(
                    MsgBean.obtainUnReadMessages(chatId, isGroup, GsonUtils.getGson().toJson(readIds)));
        }
    }

    /**
     * Writes the current selection count into the merge-forward, single-forward and delete button
     * texts.
     */
    public final void updateMultiSelectCount(int count) {
        mBinding.mergeForwardTv.setText(StringUtils.getString(
                R.string.chat_message_multi_operation_merge_forward_template, Integer.valueOf(count)));
        mBinding.singleForwardTv.setText(StringUtils.getString(
                R.string.chat_message_multi_operation_single_forward_template, Integer.valueOf(count)));
        mBinding.deleteTv.setText(StringUtils.getString(
                R.string.chat_message_multi_operation_delete_template, Integer.valueOf(count)));
    }

    /**
     * Picks the pin dialog from the server's pin type. In groups, type 2, or type 3 without manage
     * permission, offers cancel (code 4); type 1 or 3 with permission offers cancel-all (code 3);
     * any other case offers the pin popup. In single chats, types 1 and 3 offer cancel-all, type 2
     * offers cancel and others the pin popup with role 2. A group member without permission seeing
     * type 1 therefore gets the pin popup.
     */
    public final void showTopMessageMenu(Integer type, String messageId) {
        if (isGroup) {
            if (2 != type.intValue() && (3 != type.intValue() || hasManagePermission())) {
                if (1 != type.intValue() && 3 != type.intValue() || !hasManagePermission()) {
                    MessageTopPopup topPopup = new MessageTopPopup(this, true, getGroupMemberRole());
                    new XPopup.Builder(this).m(false).asCustom(topPopup).show();
                    // The popup's boolean becomes code 1 when true and 2 when false in
                    // setGroupTop.
                    topPopup.setOnConfirmClickListener(topThisDevice -> setGroupTop(messageId, topThisDevice));
                } else {
                    CustomRightPrimaryPopup confirm = new CustomRightPrimaryPopup(this, getString(R.string.cancel),
                            getString(R.string.chat_link_bt_confirm), getString(R.string.group_msg_top_all_cancel),
                            getString(R.string.group_msg_top_all_cancel_content));
                    new XPopup.Builder(this).asCustom(confirm).show();
                    confirm.setOnConfirmClickListener(() -> cancelAllTop(messageId));
                }
            } else {
                CustomRightPrimaryPopup confirm = new CustomRightPrimaryPopup(this, getString(R.string.cancel),
                        getString(R.string.chat_link_bt_confirm), getString(R.string.chat_message_menu_cancel_top),
                        getString(R.string.group_msg_top_cancel_content));
                new XPopup.Builder(this).asCustom(confirm).show();
                confirm.setOnConfirmClickListener(() -> cancelTopForGroup(messageId));
            }
        } else if (3 != type.intValue() && 1 != type.intValue()) {
            if (2 == type.intValue()) {
                CustomRightPrimaryPopup confirm = new CustomRightPrimaryPopup(this, getString(R.string.cancel),
                        getString(R.string.chat_link_bt_confirm), getString(R.string.chat_message_menu_cancel_top),
                        getString(R.string.group_msg_top_cancel_content));
                new XPopup.Builder(this).asCustom(confirm).show();
                confirm.setOnConfirmClickListener(() -> cancelTopCurrent(messageId));
            } else {
                MessageTopPopup topPopup = new MessageTopPopup(this, false, 2);
                new XPopup.Builder(this).m(false).asCustom(topPopup).show();
                topPopup.setOnConfirmClickListener(topThisDevice -> setSingleTop(messageId, topThisDevice));
            }
        } else {
            CustomRightPrimaryPopup confirm = new CustomRightPrimaryPopup(this, getString(R.string.cancel),
                    getString(R.string.chat_link_bt_confirm), getString(R.string.group_msg_top_all_cancel),
                    getString(R.string.group_msg_top_all_cancel_content));
            new XPopup.Builder(this).asCustom(confirm).show();
            confirm.setOnConfirmClickListener(() -> cancelTopAllSingle(messageId));
        }
    }

    //跳转置顶消息
    public final void onTopMsgClick(BaseQuickAdapter adapter, View view, int position) {
        selectTopMessage(position);
    }

    /**
     * Default reports no score data. fillScoreAndRole and action menu 9 act only when the first
     * element is true, and then read the inner pair as activity score first and daily score
     * second.
     */
    public Pair<Boolean, Pair<Long, Long>> getScoreInfo() {
        return new Pair<>(Boolean.FALSE, null);
    }

    /**
     * 链接管理入口是否显示
     */
    public void updateManageLinkVisibility(boolean isVisible) {
        // Hiding removes the manage entry; showing inserts it at index 1, right after the add
        // entry, only when it is absent, so linkVOList must already hold the add entry as
        // initLinkArea ensures. Both changes close an open settings popup.
        if (!isVisible) {
            linkVOList.remove(manageLinkVO);
            chatLinkAdapter.notifyDataSetChanged();
            dismissLinkPopup();
        } else if (!linkVOList.contains(manageLinkVO)) {
            linkVOList.add(1, manageLinkVO);
            chatLinkAdapter.notifyDataSetChanged();
            dismissLinkPopup();
        }
    }

    /**
     * Asks the server whether the user holds authorityKey, such as "UPFILE" or "UPIMAGEVIDEOFILE";
     * only a true answer runs onSuccess, called with null. A false or missing answer shows the
     * no-authority toast, and request failures use the callback's default handling.
     */
    public final void checkAuthorityThen(Utils.Func1 onSuccess, String authorityKey) {
        HttpEngine.requestBound(this, new GetUserAuthorityApi()
                        .setUserUid(userInfo == null ? "" : userInfo.getUserUid())
                        .setAuthority(authorityKey),
                new SimpleHttpCallback<HttpData<Boolean>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<Boolean> data) {
                        if (data.getData() != null && data.getData().booleanValue()) {
                            onSuccess.call(null);
                        } else {
                            ToastUtil.showToast(R.string.get_user_authority_fail);
                        }
                    }
                });
    }

    /**
     * Recall needs the caller's status check to pass, an own message, and a message still inside
     * the recall window; the long-press menu passes its canOperate value as statusAllowed.
     */
    public boolean canRecallMessage(MessageModel messageModel, boolean statusAllowed) {
        return statusAllowed && messageModel.isMeSend() && isWithinRecallTime(messageModel, null);
    }

    /**
     * Send translation applies only when this chat's send entity exists and is switched on and
     * SpManager's global switch is on; sendTextMessage uses it to choose the translating path.
     */
    public boolean isTranslateEnabled() {
        return translateEntity != null && translateEntity.isOpenTranslate() && SpManager.translateSwitch;
    }

    /**
     * Cancels the pin for single chats with top type 4, the same code cancelTopForGroup sends.
     */
    public final void cancelTopCurrent(String messageId) {
        updateTopMessage(messageId, 4);
    }

    public void showImagePicker() {
        // The picker opens only after the "UPIMAGEVIDEOFILE" authority check returns true.
        checkAuthorityThen(obj -> openImageVideoPicker(obj), "UPIMAGEVIDEOFILE");
    }

    /**
     * 加载链接
     */
    public final void loadLinks() {
        // Appends each server link after the entries already in linkVOList and closes an open
        // settings popup; missing data changes nothing, and a missing list skips the append but
        // still applies the manage-entry visibility from the response. Called from onEvent only
        // when the link area is on, the case in which chatLinkAdapter exists.
        HttpEngine.request(new ChatLinkGetListApi()
                        .setUserUid(userUid)
                        .setChatId(chatId)
                        .setChatType(isGroup ? 2 : 1),
                new SimpleHttpCallback<HttpData<ChatLinkGetListApi.Response>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<ChatLinkGetListApi.Response> result) {
                        if (result.getData() != null) {
                            List<ChatLinkGetListApi.ChatLinkDTO> linkDTOList = result.getData().getList();
                            if (linkDTOList != null) {
                                for (ChatLinkGetListApi.ChatLinkDTO rsp : linkDTOList) {
                                    linkVOList.add(new ChatLinkRvAdapter.ChatLinkVO(rsp));
                                }
                                dismissLinkPopup();
                            }
                            updateManageLinkVisibility(result.getData().isManageVisible());
                            chatLinkAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Hides the loading dialog from selectTopMessage. A found message restarts the chat activity
     * of the matching kind with it as the jump target; a null bean shows the not-found toast.
     */
    public final void onTopMessageLocated(MsgBean msgBean) {
        hideDialog();
        if (msgBean != null) {
            if (isGroup) {
                GroupChatActivity.start(this, chatId, "", "", OIMMsgBeanConverterUtils.toMessageModel(msgBean));
            } else {
                SingleChatActivity.start(this, chatId, "", "", OIMMsgBeanConverterUtils.toMessageModel(msgBean));
            }
        } else {
            ToastUtil.showToast(R.string.group_msg_top_nosearch);
        }
    }

    /**
     * Sets translate status back to 0 and rebinds the row.
     */
    public void retranslateMessage(MessageModel messageModel) {
        messageModel.setTranslateStatus(0);
        updateMessageInAdapter(messageModel);
    }

    /**
     * Pins a group message with code 1 when the popup's flag is true and 2 when it is false.
     */
    public final void setGroupTop(String messageId, boolean topThisDevice) {
        if (topThisDevice) {
            updateTopMessage(messageId, 1);
        } else {
            updateTopMessage(messageId, 2);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The send entity and translate icon are re-read each time the screen returns, so changes
        // made in TranslateSettingActivity show up.
        refreshTranslateSwitch();
    }

    /**
     * 刷新消息列表
     */
    public void refreshMessageList(List<MessageModel> messages) {
        // The list may only change on the main thread; calls from other threads repost the same
        // list through refreshMessageListOnUi and return.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(() -> refreshMessageListOnUi(messages));
            return;
        }

        // This local atBottom is separate from the field: it is true when the list is empty, the
        // last visible position is unknown, or the last visible row is the final one. It is taken
        // before the swap, so a user reading older rows is not pulled down.
        boolean atBottom = !messageList.isEmpty() && RecyclerView.NO_POSITION != layoutManager.findLastVisibleItemPosition()
                && layoutManager.findLastVisibleItemPosition() != chatListAdapter.getItemCount() - 1 ? false : true;
        List<MessageModel> oldItemList;
        // The old rows are copied under the list lock, diffed against the new list with move
        // detection, and the contents are replaced under the same lock before the diff is
        // dispatched to the adapter.
        synchronized (messageList) {
            oldItemList = new ArrayList<>(messageList);
        }

        // 执行Diff计算
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ChatListDiffCallBack(oldItemList, messages), true);

        synchronized (messageList) {
            //更新到对应的数据源
            messageList.clear();
            messageList.addAll(messages);
        }
        diffResult.dispatchUpdatesTo(chatListAdapter);

        if (atBottom && !chatListAdapter.getData().isEmpty()) {
            scrollToBottom();
        }
    }

    /**
     * Pins a single-chat message with code 1 when the popup's flag is true and 2 when false.
     */
    public final void setSingleTop(String messageId, boolean topThisDevice) {
        if (topThisDevice) {
            updateTopMessage(messageId, 1);
        } else {
            updateTopMessage(messageId, 2);
        }
    }

    /**
     * Inserts the picked member's uid and nickname as a mention in the input; a null pick does
     * nothing.
     */
    public void onAtPicked(MessageAtPickerPopup.AtPickerVO atPickerVO) {
        if (atPickerVO == null) {
            return;
        }
        mBinding.chatBottomBar.insertAtUser(atPickerVO.getUserUid(), atPickerVO.getNickname(), false);
    }

    /**
     * Status 3 offers a re-upload, which resends the message through resendMessage; status 1 does
     * nothing; any other status opens the file detail screen for this message's client sequence.
     */
    public final void showFileActions(MessageModel messageModel) {
        if (messageModel.getMsgStatus() == 3) {
            FileReUploadPop reuploadPopup = new FileReUploadPop(this)
                    .setOnReUploadListener(() -> reUploadMessage(messageModel));
            new XPopup.Builder(this)
                    .t(!UiModeUtil.isDarkMode(this))
                    .m(false)
                    .x(-getNavigationBarHeightApi15())
                    .q(UiModeUtil.isDarkMode(this))
                    .asCustom(reuploadPopup)
                    .show();
        } else if (messageModel.getMsgStatus() != 1) {
            Intent fileDetailIntent = new Intent(this, FileDetailActivity.class);
            fileDetailIntent.putExtra("chatId", chatId);
            fileDetailIntent.putExtra("msgFp", messageModel.getClientSeq());
            fileDetailIntent.putExtra("isGroup", isGroup);
            startActivity(fileDetailIntent);
        }
    }

    // 向上加载更多
    public final void onLoadMore(RefreshLayout refreshLayout) {
        // Pull-to-refresh loads an older page anchored on the adapter's first message, or with no
        // anchor when there are no rows.
        if (!chatListAdapter.getData().isEmpty()) {
            loadHistory(false, chatListAdapter.getFirstMessage());
        } else {
            loadHistory(false, null);
        }
    }

    public void openLink(int position, ChatLinkRvAdapter.ChatLinkVO linkVO) {
        // The add and manage entries have no link to open.
        if (linkVO.getLink() == null) {
            return;
        }
        // Passes the link's URL, title, icon and id to ChatLinkActivity; position is not used.
        ChatLinkActivity.startLink(this, 1, linkVO.getLink().getUrl(), linkVO.getLink().getTitle(),
                linkVO.getLink().getIconUrl(), linkVO.getLink().getId());
    }

    /**
     * On success each deleted bean's row is removed by client sequence; on failure a toast is
     * shown. Either way the loading dialog is hidden and multi-select mode is left.
     */
    public final void onMessagesDeleted(List<MsgBean> removedItems, boolean isSuccess) {
        if (isSuccess) {
            for (MsgBean msgBean : removedItems) {
                removeMessageByClientSeq(msgBean.getClientSeq());
            }
        } else {
            ToastUtil.showToast(R.string.chat_message_toast_delete_fail);
        }
        hideDialog();
        // 退出多选模式
        exitMultiSelect();
    }

    /**
     * A row can be forwarded with status 2 or 7, or with status 0 once it is read; any other
     * status, such as 1 or 3, is rejected by forwardSelected.
     */
    public final boolean canForward(MessageModel messageModel) {
        return messageModel.getMsgStatus() == 2
                || messageModel.getMsgStatus() == 0 && messageModel.isRead()
                || messageModel.getMsgStatus() == 7;
    }

    /**
     * Cancels a group pin with top type 4.
     */
    public final void cancelTopForGroup(String messageId) {
        updateTopMessage(messageId, 4);
    }

    public final void updateMessageInAdapter(MessageModel messageModel) {
        if (chatListAdapter != null) {
            chatListAdapter.notifyMessageChanged(messageModel);
        }
    }

    /**
     * Starts single-message forwarding with action 274 through startActivity and no result
     * callback, unlike startForwardSelect, which sends action 275 through contactsSelectLauncher.
     */
    public final void openContactsSelect(MessageModel messageModel) {
        Intent intent = new Intent(this, ContactsSelectActivity.class);
        intent.putExtra("action", 274);
        intent.putExtra("chatId", chatId);
        intent.putExtra("msgFp", messageModel.getClientSeq());
        intent.putExtra("isGroupMsg", isGroup);
        startActivity(intent);
    }

    /**
     * Handles the "updateChatSendTranslateConfig" event and refreshes the translate switch only
     * when the event names this chat.
     */
    public final void onSendTranslateChanged(String changedChatId) {
        if (TextUtils.isEmpty(changedChatId)) {
            return;
        }
        if (!changedChatId.equals(chatId)) {
            return;
        }
        refreshTranslateSwitch();
    }

    public void showFilePicker() {
        // The file selector opens only after the "UPFILE" authority check returns true.
        checkAuthorityThen(obj -> openFileSelector(obj), "UPFILE");
    }

    /**
     * A null channel or language is saved as empty code and name strings; the per-message
     * translation state for this chat is then cleared.
     */
    public final void saveTranslateSetting(TranslateModifyRvAdapter.ModifyVO selectedChannelVO,
                                           TranslateModifyRvAdapter.ModifyVO selectedLanguageVO) {
        TranslateEntity entity = new TranslateEntity();
        entity.setTranslateChannelCode(selectedChannelVO != null ? selectedChannelVO.getCode() : "");
        entity.setTranslateChannelName(selectedChannelVO != null ? selectedChannelVO.getName() : "");
        entity.setTranslateLanguageCode(selectedLanguageVO != null ? selectedLanguageVO.getCode() : "");
        entity.setTranslateLanguageName(selectedLanguageVO != null ? selectedLanguageVO.getName() : "");
        // 保存翻译配置
        TranslateManager.getInstance().saveReceiveTranslateEntity(userUid, chatId, entity);
        // 清除先前翻译状态标识
        MessageTranslateManage.getInstance().clearTranslateState(userUid, chatId);
    }

    // 定位到指定消息，不在列表中时从数据库加载附近消息
    public void scrollToMessage(MessageModel messageModel) {
        if (messageModel == null) {
            return;
        }
        // Works under a lock on the adapter's data list. A row already loaded is scrolled to,
        // highlighted and rebound.
        synchronized (chatListAdapter.getData()) {
            int position = chatListAdapter.getMessagePosition(messageModel);
            if (position != -1 && position < chatListAdapter.getItemCount()) {
                mBinding.rvMsgData.scrollToPosition(position);
                chatListAdapter.setHighlightPosition(position);
                chatListAdapter.notifyItemChanged(position);
            } else {
                // Otherwise scrolling stops and the messages around the target are read by client
                // sequence and time; they replace the adapter's rows before the lookup is tried
                // again, and empty results leave the list as it was.
                mBinding.rvMsgData.stopScroll();
                List<MsgBean> nearbyMessages = OIM.getInstance().getMessageManager()
                        .getMessagesAround(isGroup, chatId, messageModel.getClientSeq(), messageModel.getMsgTime());
                if (nearbyMessages.isEmpty()) {
                    return;
                }
                List<MessageModel> nearbyModels = OIMMsgBeanConverterUtils.toMessageModels(nearbyMessages);
                if (nearbyModels.isEmpty()) {
                    return;
                }
                chatListAdapter.resetMessages(nearbyModels);
                int newPosition = chatListAdapter.getMessagePosition(messageModel);
                if (newPosition != -1 && newPosition < chatListAdapter.getItemCount()) {
                    mBinding.rvMsgData.scrollToPosition(newPosition);
                    chatListAdapter.setHighlightPosition(newPosition);
                    chatListAdapter.notifyItemChanged(newPosition);
                }
            }
        }
    }

    /**
     * Bottom menu ids: 1000 image or video picker, 1001 startCall(true), 1002 startCall(false),
     * 1003 file picker, 1004 collection list, 1006 translation settings; other ids do nothing.
     */
    public final void onBottomMenuClick(int menuId) {
        if (menuId == 1000) {
            showImagePicker();
        } else if (menuId == 1001) {
            startCall(true);
        } else if (menuId == 1002) {
            startCall(false);
        } else if (menuId == 1003) {
            showFilePicker();
        } else if (menuId == 1004) {
            openCollectList();
        } else if (menuId == 1006) {
            TranslateSettingActivity.start(this, chatId);
        }
    }

    public void dismissLinkPopup() {
        // Called after link list changes so an open settings popup closes rather than showing an
        // outdated list.
        if (chatLinksSettingPopup != null && chatLinksSettingPopup.isShow()) {
            chatLinksSettingPopup.dismiss();
        }
    }

    // 链接区域
    public final void onLinkAddClick(View view) {
        showLinkModifyPopup(null, null);
    }

    public final void deleteLinkVO(ChatLinkRvAdapter.ChatLinkVO linkVO) {
        deleteLink(linkVO);
    }

    /**
     * Gives the message list its own pool with per-view-type caps ranging from 5 for type 2 to 20
     * for types 0, 10 and 19; view types not listed keep RecyclerView's default cap of 5.
     */
    public final void setupRecyclerPool() {
        RecyclerView.RecycledViewPool recyclerViewPool = new RecyclerView.RecycledViewPool();
        recyclerViewPool.setMaxRecycledViews(0, 20);
        recyclerViewPool.setMaxRecycledViews(10, 20);
        recyclerViewPool.setMaxRecycledViews(1, 10);
        recyclerViewPool.setMaxRecycledViews(2, 5);
        recyclerViewPool.setMaxRecycledViews(3, 10);
        recyclerViewPool.setMaxRecycledViews(4, 15);
        recyclerViewPool.setMaxRecycledViews(5, 10);
        recyclerViewPool.setMaxRecycledViews(6, 8);
        recyclerViewPool.setMaxRecycledViews(8, 8);
        recyclerViewPool.setMaxRecycledViews(9, 8);
        recyclerViewPool.setMaxRecycledViews(15, 8);
        recyclerViewPool.setMaxRecycledViews(12, 8);
        recyclerViewPool.setMaxRecycledViews(16, 8);
        recyclerViewPool.setMaxRecycledViews(18, 8);
        recyclerViewPool.setMaxRecycledViews(19, 20);
        recyclerViewPool.setMaxRecycledViews(20, 8);
        recyclerViewPool.setMaxRecycledViews(21, 8);
        recyclerViewPool.setMaxRecycledViews(500, 8);
        mBinding.rvMsgData.setRecycledViewPool(recyclerViewPool);
    }

    /**
     * Empty hook, run last by setMultiSelectMode.
     */
    public void onMultiSelectUpdated() {
    }

    /**
     * After 3100 ms records the game sticker's played state through updateGameStickersMessage; the
     * handler is created on first use and onDestroy removes its callbacks. clientSeq is not used.
     */
    public final void postGameStickerUpdate(String clientSeq, MessageModel msgModel) {
        if (gameStickerHandler == null) {
            gameStickerHandler = new Handler(Looper.getMainLooper());
        }
        gameStickerHandler.postDelayed(() -> updateGameStickersMessage(msgModel), 3100L);
    }

    /**
     * Runs after super.finish: the input text and mention info are saved as the chat's draft, then
     * the shared MessageMenu is released.
     */
    @Override
    public void finish() {
        super.finish();
        String chatLastMessage = mBinding.chatBottomBar.getInput().getText().toString();
        ArrayList<HashMap<String, Object>> atMessage = mBinding.chatBottomBar.getAtInfo();
        //草稿箱
        OIM.getInstance().getConversationManager().saveDraft(chatId, chatLastMessage, atMessage);
        MessageMenu.getInstance().release();
    }

    /**
     * Only an OK result from the forward picker ends multi-select and scrolls to the last row.
     */
    private void onForwardResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            exitMultiSelect();
            if (chatListAdapter != null) {
                mBinding.rvMsgData.scrollToPosition(chatListAdapter.getItemCount() - 1);
            }
        }
    }

    public final void scrollToBottom() {
        mBinding.rvMsgData.scrollToPosition(chatListAdapter.getData().size() - 1);
    }

    /**
     * Also the target of the send listener's callbacks, so own outgoing messages reach the list
     * through it; its checks match postUploadUpdate.
     */
    public void onMessageReceived(MessageModel messageModel) {
        if (messageModel == null) {
            return;
        }
        if (messageModel.getsMsgId() == null && TextUtils.isEmpty(messageModel.getClientSeq())) {
            return;
        }
        if (!TextUtils.isEmpty(chatId) && !TextUtils.isEmpty(messageModel.getChatId())
                && !chatId.equals(messageModel.getChatId())) {
            return;
        }
        runOnUiThread(() -> appendMessageOnUi(messageModel));
    }

    // 点击上下切换置顶消息
    public final void onTopScrollClick(View view) {
        // With more than one pinned message, steps to the previous one and wraps around: with 3
        // pinned and the indicator at 0, position -1 becomes 2. The pinned list scrolls there and
        // that message is also located through selectTopMessage.
        if (suspensionMsgTopAdapter.getItemCount() > 1) {
            int pos = msgTopIndicatorAdapter.getSelectedPosition() - 1;
            if (pos < 0) {
                pos = suspensionMsgTopAdapter.getItemCount() - 1;
            }
            mBinding.rvChatMsgTop.smoothScrollToPosition(pos);
            selectTopMessage(pos);
        }
    }

    @Override
    public void onPause() {
        // Pauses, rather than stops, a playing voice when the screen leaves the foreground.
        super.onPause();
        if (VoicePlayer.getInstance().isPlaying()) {
            VoicePlayer.getInstance().pause();
        }
    }

    public final void setQuoteText(String content) {
        MessageExtUtils.setTextKeepSuffix(mBinding.chatBottomBar.getQuoteContent(), content, "", 6);
    }

    // 点击阅后即焚
    public final void onScheduleClick(View view) {
        showScheduleDeleteMenu();
    }

    /**
     * Builds the listener and launcher fields before onCreate so initView and onEvent can register
     * them.
     */
    public BaseChatActivity() {
        contactsSelectLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onForwardResult(result));
        fileSelectorLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onFilePicked(result));
        keyboardLayoutListener = () -> onKeyboardLayoutChanged();

        // Each send callback converts the bean, adds score and role data when the subclass
        // provides it, and hands the model to onMessageReceived.
        sendListener = new SendMessageListener() {
            @Override
            public void onError(MsgBean msgBeanCallBack, Throwable throwable) {
                MessageModel messageModel = OIMMsgBeanConverterUtils.toMessageModel(msgBeanCallBack);
                BaseChatActivity.this.fillScoreAndRole(messageModel);
                BaseChatActivity.this.onMessageReceived(messageModel);
            }

            @Override
            public void onSuccess(MsgBean msgBeanCallBack) {
                if (msgBeanCallBack == null) {
                    return;
                }
                MessageModel messageModel = OIMMsgBeanConverterUtils.toMessageModel(msgBeanCallBack);
                if (messageModel == null) {
                    return;
                }
                // A successful send also records the chat id and client sequence in the
                // MessageTemp table.
                DbManager.getInstance().getMessageTempDao().insert(new MessageTempEntity(messageModel.getChatId(), messageModel.getClientSeq()));
                BaseChatActivity.this.fillScoreAndRole(messageModel);
                BaseChatActivity.this.onMessageReceived(messageModel);
            }

            @Override
            public void onPreprocess(MsgBean msgBeanSend, PreprocessingCallback processingCallback) {
                MessageModel messageModel = OIMMsgBeanConverterUtils.toMessageModel(msgBeanSend);
                // Before the actual send the row is shown, then the same processingCallback is
                // given to the upload manager and to pre-send translation with the current
                // translateEntity.
                BaseChatActivity.this.fillScoreAndRole(messageModel);
                //加载消息到聊天页面
                BaseChatActivity.this.onMessageReceived(messageModel);
                // 文件上传
                AttachUploadManager.getInstance().upload(messageModel, processingCallback);
                // 发送前翻译
                MessageTranslateManage.getInstance().translateBeforeSend(BaseChatActivity.this.userUid, messageModel,
                        BaseChatActivity.this.translateEntity, processingCallback);
            }
        };

        receiveListener = new MessageReceiveListener() {
            public final void dispatchMessage(MsgBean message) {
                MessageModel messageModel = OIMMsgBeanConverterUtils.toMessageModel(message);
                BaseChatActivity.this.onChatMessageReceive(messageModel);
            }

            @Override
            public void onReceive(MsgBean message, String fromChatId) {
                // Callbacks for other chats are ignored; matching ones are converted and passed to
                // onChatMessageReceive on the UI thread.
                if (fromChatId.equals(BaseChatActivity.this.chatId)) {
                    BaseChatActivity.this.runOnUiThread(() -> dispatchMessage(message));
                }
            }
        };

        connectListener = new SimpleConnectListener() {
            @Override
            public void onStateChanged(int state) {
                // Every state change shows tvTips. State 1 lets reportReadMessages clear sent ids
                // again, calls onChatReady and syncs this chat's messages; states 0 and 2, and
                // onError, keep read ids queued. Other states only make the tip visible.
                mBinding.tvTips.setVisibility(View.VISIBLE);
                switch (state) {
                    case 0:
                        BaseChatActivity.this.autoClearPending = false;
                        mBinding.tvTips.setText(StringUtils.getString(R.string.connect_connecting));
                        break;
                    case 1:
                        BaseChatActivity.this.autoClearPending = true;
                        mBinding.tvTips.setText(StringUtils.getString(R.string.chat_encrypted));
                        BaseChatActivity.this.onChatReady();
                        OIM.getInstance().getMessageManager().syncMessages(BaseChatActivity.this.chatId, BaseChatActivity.this.isGroup);
                        break;
                    case 2:
                        BaseChatActivity.this.autoClearPending = false;
                        mBinding.tvTips.setText(StringUtils.getString(R.string.connect_error));
                        break;
                }
            }

            @Override
            public void onError(int type, String info) {
                BaseChatActivity.this.autoClearPending = false;
                mBinding.tvTips.setText(StringUtils.getString(R.string.connect_error));
            }
        };

        readStatusListener = new ReadStatusChangedListener() {
            @Override
            public void onReadStatusChanged(String usMsgId, String clientSeq, int status, long readCount, long groupNum) {
                // Updates need a server id and a known chat; the read count and group size are
                // applied to the row by client sequence on the UI thread.
                if (!TextUtils.isEmpty(usMsgId) && !TextUtils.isEmpty(BaseChatActivity.this.chatId)) {
                    BaseChatActivity.this.runOnUiThread(() -> applyReadStatus(clientSeq, readCount, groupNum));
                }
            }

            public final void applyReadStatus(String clientSeq, long readCount, long groupNum) {
                BaseChatActivity.this.chatListAdapter.updateSendStatus(clientSeq, readCount, groupNum);
            }
        };

        historyCallback = new HistoryMessageCallback() {
            @Override
            public void onReload(List<MsgBean> messages, int total) {
                // A total of 0 or less keeps the previous value, which loadHistory passes back to
                // the manager.
                if (total > 0) {
                    //历史记录总数
                    BaseChatActivity.this.historyTotal = total;
                }
                mBinding.loadingView.setVisibility(View.GONE);
                mBinding.srlMsg.setVisibility(View.VISIBLE);
                List<MessageModel> messageModels = OIMMsgBeanConverterUtils.toMessageModels(messages);
                // A reload replaces the whole list through refreshMessageList's diff.
                BaseChatActivity.this.refreshMessageList(messageModels);
            }

            @Override
            public void onHistoryLoaded(List<MsgBean> messages, boolean isFirst) {
                mBinding.srlMsg.finishRefresh();
                mBinding.loadingView.setVisibility(View.GONE);
                mBinding.srlMsg.setVisibility(View.VISIBLE);
                List<MessageModel> messageModelList = OIMMsgBeanConverterUtils.toMessageModels(messages);
                // A first page with no messages clears the adapter and stops.
                if (isFirst && messages.isEmpty()) {
                    BaseChatActivity.this.chatListAdapter.clear();
                    return;
                }
                // Rows already present in messageList are dropped from the page by equals, so a
                // row is not shown twice.
                Iterator<MessageModel> iterator = messageModelList.iterator();
                while (iterator.hasNext()) {
                    MessageModel model = iterator.next();
                    if (BaseChatActivity.this.messageList.contains(model)) {
                        iterator.remove();
                    }
                }
                // The page goes in front of the existing rows. A first page scrolls to the bottom;
                // a later page rebinds the shifted old rows: 15 new rows before 20 old give 35 −
                // 15 = 20 rows changed from position 15.
                BaseChatActivity.this.messageList.addAll(0, messageModelList);
                BaseChatActivity.this.chatListAdapter.notifyItemRangeInserted(0, messageModelList.size());
                if (isFirst) {
                    BaseChatActivity.this.scrollToBottom();
                } else {
                    int itemCount = BaseChatActivity.this.chatListAdapter.getItemCount() - messageModelList.size();
                    if (itemCount > 0) {
                        //刷新下面的数据
                        BaseChatActivity.this.chatListAdapter.notifyItemRangeChanged(messageModelList.size(), itemCount);
                    }
                }
                // After a position jump, loadLatestPage runs 800 ms later, calls
                // loadMessages(true) and clears comeInWithPosition.
                if (BaseChatActivity.this.comeInWithPosition) {
                    mBinding.rvMsgData.postDelayed(() -> loadLatestPage(), 800L);
                }
            }

            @Override
            public void onLoadStart() {
                // The loading view replaces the list only when nothing is shown yet, so paging
                // older history keeps the rows visible.
                if (BaseChatActivity.this.chatListAdapter.getItemCount() == 0) {
                    mBinding.loadingView.setVisibility(View.VISIBLE);
                    mBinding.srlMsg.setVisibility(View.GONE);
                }
            }

            public final void loadLatestPage() {
                BaseChatActivity.this.loadMessages(true);
                BaseChatActivity.this.comeInWithPosition = false;
            }
        };

        // Both handlers start null and are created on first use.
        gameStickerHandler = null;
        gameMsgListener = (clientSeq, msgModel) -> postGameStickerUpdate(clientSeq, msgModel);
        earHandler = null;

        translateStatusListener = new MessageTranslateStatusListener() {
            @Override
            public void onSendTranslateFail(MessageModel messageModel, int code, String errorMsg) {
                BaseChatActivity.this.postMessageReplace(messageModel);
                // The row is replaced first either way; codes 40056 and 40422 get the handling
                // their comments name, and any other code shows the business code message.
                if (code == 40056) {
                    //未绑定
                    ToastUtil.showToast(BaseChatActivity.this.getResources().getString(R.string.chat_translate_no_bind_tips));
                } else if (code == 40422) {
                    //翻译次数不足
                    BaseChatActivity.this.refreshTranslateInsufficient(true);
                } else {
                    ToastUtil.showToast(BusinessCodeManager.getInstance().getCodeMessage(code));
                }
            }

            @Override
            public void onReceiveTranslateFail(MessageModel messageModel, int channel, int code, String errorMsg) {
                // Receive failures set status 4 on the failing channel of the row before the same
                // code handling as the send case.
                BaseChatActivity.this.postMessageStatus(messageModel, channel, 4);
                if (code == 40056) {
                    //未绑定
                    ToastUtil.showToast(BaseChatActivity.this.getResources().getString(R.string.chat_translate_no_bind_tips));
                } else if (code == 40422) {
                    //翻译次数不足
                    BaseChatActivity.this.refreshTranslateInsufficient(false);
                } else {
                    ToastUtil.showToast(BusinessCodeManager.getInstance().getErrorMessage(code, errorMsg));
                }
            }

            @Override
            public void onSendTranslateSuccess(MessageModel messageModel) {
                BaseChatActivity.this.postMessageReplace(messageModel);
            }

            @Override
            public void onTranslateStatusChanged(MessageModel messageModel, int channel, int status) {
                BaseChatActivity.this.postMessageStatus(messageModel, channel, status);
            }
        };

        rightPrimaryPopup = null;
        selectedMessages = new ArrayMap<>();
    }

    /**
     * Adds the message to favourites by server id with source "GROUP_CHAT" or "SINGLE_CHAT"; only
     * a true answer counts as success.
     */
    public final void collectMessage(MessageModel messageModel) {
        HttpEngine.requestBound(this,
                new CollectAddApi()
                        .setUserUid(userUid)
                        .setMsgId(messageModel.getsMsgId())
                        .setSource(isGroup ? "GROUP_CHAT" : "SINGLE_CHAT"),
                new SimpleHttpCallback<HttpData<Boolean>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<Boolean> result) {
                        if (result.getData() != null && result.getData().booleanValue()) {
                            ToastUtil.showToast(R.string.chat_toast_collect_success);
                        } else {
                            ToastUtil.showToast(R.string.common_operate_fail);
                        }
                    }
                });
    }

    /**
     * Casts the content to MsgStickersContent, so only sticker messages may reach it, and opens
     * the package screen for the sticker's package id.
     */
    public final void openStickerPackage(MessageModel messageModel) {
        MsgStickersContent msgStickersContent = (MsgStickersContent) messageModel.getMessageTypeBaseModel();
        StickersPackageActivity.start(this, chatId, msgStickersContent.getPackageId());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new launch while open reads the jump flag and message, reloads through
        // loadMessages(true), then removes both extras from this intent and resets the flag.
        comeInWithPosition = intent.getExtras().getBoolean("isComeInWithPosition", false);
        if (comeInWithPosition) {
            jumpMessage = (MessageModel) intent.getExtras().getSerializable("jumpMessageModel");
        }
        loadMessages(true);
        intent.removeExtra("isComeInWithPosition");
        intent.removeExtra("jumpMessageModel");
        comeInWithPosition = false;
    }

    // 点击滚到底部
    public final void onScrollBottomClick(View view) {
        // While the screen was entered at a position, the adapter's data is cleared and the first
        // page loaded again; otherwise the list scrolls to the last row and the button hides.
        if (comeInWithPosition) {
            chatListAdapter.getData().clear();
            loadHistory(true, null);
        } else {
            mBinding.rvMsgData.scrollToPosition(messageList.size() - 1);
            mBinding.scrollBottomIv.setVisibility(View.GONE);
            atBottom = true;
        }
    }

    @Override
    public void onEvent() {
        // Wires views and adapter callbacks; chatListAdapter must already exist, so this depends
        // on initView having run first.
        mBinding.srlMsg.setOnRefreshListener(refreshLayout -> onLoadMore(refreshLayout));
        //底部按钮栏功能
        mBinding.chatBottomBar.setCallback(new ChatBottomBar.ChatBottomBarCallback() {
            @Override
            public void onSendMessage(String message, ArrayList<HashMap<String, Object>> value) {
                //消息为空不发送
                if (TextUtils.isEmpty(message.trim())) {
                    ToastUtil.showToast(R.string.chat_message_toast_empty);
                    return;
                }
                if (!BaseChatActivity.this.isSendEnabled()) {
                    return;
                }
                // Text that passed the blank check and isSendEnabled is sent as a new message with
                // its mention list.
                BaseChatActivity.this.sendTextMessage(message, value, null);
            }

            @Override
            public void onMentionTriggered() {
                BaseChatActivity.this.showMentionPicker();
            }

            @Override
            public void onStickerSelected(StickersBean stickersBean) {
                if (stickersBean == null) {
                    return;
                }
                BaseChatActivity.this.sendStickerMessage(stickersBean);
            }

            @Override
            public void onAudioRecorded(String path) {
                if (!BaseChatActivity.this.isSendEnabled()) {
                    return;
                }
                // A voice message is built and sent only if the recorded file exists; exceptions
                // are logged.
                try {
                    if (new File(path).exists()) {
                        MessageModel messageModel = MessageModelBuilder.getInstance().buildVoiceMessage(path);
                        BaseChatActivity.this.sendMessage(messageModel);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEmojiSearch() {
                BaseChatActivity.this.showStickersSearch();
            }

            @Override
            public void onQuoteCleared() {
                BaseChatActivity.this.quoteModel = null;
            }
        });

        //监听底部按钮栏的所有点击
        mBinding.chatBottomBar.setOnChatBottomMenuClickListener(menuId -> onBottomMenuClick(menuId));
        //多选
        chatListAdapter.setOnMultiSelectCountChangeListener(count -> onMultiSelectCountChanged(count));
        //消息点击事件
        chatListAdapter.setActionCallback(new BaseMessageHolder.OnMsgActionCallback() {
            public final void resend(MessageModel messageModel) {
                BaseChatActivity.this.resendMessage(messageModel);
            }

            @Override
            public void onRetry(MessageModel messageModel) {
                // Retry asks for confirmation first, then resend routes the model by type through
                // resendMessage.
                MessageResendConfirmPopup popup = new MessageResendConfirmPopup(BaseChatActivity.this);
                new XPopup.Builder(BaseChatActivity.this).m(false).asCustom(popup).show();
                popup.setOnConfirmClickListener(() -> resend(messageModel));
            }

            @Override
            public void onAction(int position, int type, int menu, boolean select, String value) {
                LogUtils.dTag("BaseChatActivity",
                        "onMsgClick:-------> " + position + "------------------>" + type + "------------------>" + menu);
                // A position with no message is ignored. A non-zero menu selects a message-level
                // action and returns; only with menu 0 is type used.
                MessageModel messageModel = BaseChatActivity.this.chatListAdapter.getMessageAt(position);
                if (messageModel == null) {
                    return;
                }
                if (menu != 0) {
                    // Menu 3 updates the selection, 4 opens details, 6 opens value as a URL tagged
                    // with the client sequence, 8 translates the message except an own row with
                    // status 3, and 9 opens the activity config only when getScoreInfo reports
                    // scores.
                    switch (menu) {
                        case 3:
                            BaseChatActivity.this.updateSelectedMessage(messageModel, select);
                            break;
                        case 4:
                            BaseChatActivity.this.onMessageDetailClick(messageModel);
                            break;
                        case 5:
                            BaseChatActivity.this.getGroupMemberRole();
                            break;
                        case 6:
                            ChatLinkActivity.startUrl(BaseChatActivity.this, 1, value, "" + messageModel.getClientSeq());
                            break;
                        case 8:
                            if (messageModel.isMeSend() && messageModel.getMsgStatus() == 3) {
                                onAction(position, -1, 1, false, null);
                            } else {
                                BaseChatActivity.this.translateMessage(messageModel);
                            }
                            break;
                        case 9:
                            Pair<Boolean, Pair<Long, Long>> infoPair = BaseChatActivity.this.getScoreInfo();
                            if (infoPair.first.booleanValue()) {
                                GroupActiveConfigActivity.start(BaseChatActivity.this, infoPair.second.first.longValue());
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
                // Types 1, 2 and 500 open the media preview; 4 plays voice on the speaker; 5 opens
                // file actions when content exists; 6 is a content click outside multi-select; 16
                // a special click; 18 opens forward details; other types do nothing.
                if (type != 1 && type != 2) {
                    if (type == 4) {
                        BaseChatActivity.this.playVoiceMessage(messageModel, true);
                        return;
                    }
                    if (type == 5) {
                        if (messageModel.getMessageTypeBaseModel() != null) {
                            BaseChatActivity.this.showFileActions(messageModel);
                        }
                        return;
                    }
                    if (type == 6) {
                        if (!BaseChatActivity.this.chatListAdapter.isMultiSelectMode()) {
                            BaseChatActivity.this.onMessageContentClick(messageModel);
                        }
                        return;
                    }
                    if (type == 16) {
                        BaseChatActivity.this.onMessageSpecialClick(messageModel);
                        return;
                    }
                    if (type == 18) {
                        BaseChatActivity.this.openForwardDetail(messageModel);
                        return;
                    }
                    if (type != 500) {
                        return;
                    }
                }
                BaseChatActivity.this.openMediaPreview(type, messageModel);
            }
        });

        //动图
        chatListAdapter.setOnGameMsgListener(gameMsgListener);

        //长按菜单
        chatListAdapter.setLongClickCallback(new BaseMessageHolder.OnLongClickCallback() {
            public final void onMenuClick(int position, BaseMessageHolder holder, int action) {
                // Action 295 selects this row, hides the keyboard and enters multi-select mode;
                // other actions need a message to still exist at that position.
                if (action == 295) {
                    BaseChatActivity.this.chatListAdapter.selectSingleMessage(position);
                    KeyboardUtils.hideSoftInputByToggle(BaseChatActivity.this);
                    BaseChatActivity.this.setMultiSelectMode(true);
                    return;
                }
                LogUtils.dTag("BaseChatActivity", "onMenuClick:-------> " + position + "   action:  " + action);
                MessageModel message = BaseChatActivity.this.chatListAdapter.getMessageAt(position);
                if (message == null) {
                    return;
                }
                switch (action) {
                    // 296 opens the text action menu, 297 and 304 translate or retranslate, 305
                    // copies the translated text, 306 collects a sticker and 307 opens its
                    // package.
                    case 296:
                        BaseChatActivity.this.showTextActionMenu(message);
                        break;
                    case 297:
                        BaseChatActivity.this.translateMessage(message);
                        break;
                    case 289://复制
                        BaseChatActivity.this.copyText(holder.getCopyText());
                        break;
                    case 290://转发
                        BaseChatActivity.this.openContactsSelect(message);
                        break;
                    case 291://删除
                        BaseChatActivity.this.showDeleteConfirm(false, message, null);
                        break;
                    case 292://撤回
                        BaseChatActivity.this.showWithdrawConfirm(message);
                        break;
                    case 293://回复
                        BaseChatActivity.this.showReplyQuote(message);
                        break;
                    case 294://收藏
                        BaseChatActivity.this.collectMessage(message);
                        break;
                    case 304:
                        BaseChatActivity.this.retranslateMessage(message);
                        break;
                    case 305:
                        BaseChatActivity.this.copyText(holder.getTranslatedCopyText());
                        break;
                    case 306:
                        BaseChatActivity.this.collectStickerMessage(message);
                        break;
                    case 307:
                        BaseChatActivity.this.openStickerPackage(message);
                        break;
                    case 308: {
                        //听筒播放
                        ToastUtil.showLongText(BaseChatActivity.this.getString(R.string.chat_message_menu_ear_tips));
                        // The earpiece tip is shown first, then playback starts 2000 ms later
                        // through playByEarpiece unless the activity is finishing; onDestroy
                        // removes a pending callback.
                        if (BaseChatActivity.this.earHandler == null) {
                            BaseChatActivity.this.earHandler = new Handler(BaseChatActivity.this.getMainLooper());
                        }
                        BaseChatActivity.this.earHandler.postDelayed(() -> playByEarpiece(message), 2000L);
                        break;
                    }
                    default:
                        break;
                }
            }

            @Override
            public void onContentLongClick(int viewType, View layout, int position, BaseMessageHolder holder) {
                MessageModel messageModel = BaseChatActivity.this.chatListAdapter.getMessageAt(position);
                if (messageModel == null) {
                    return;
                }
                // Rows with status 1, 3 or 4 get a menu without recall and skip the pin check
                // below.
                boolean canOperate = messageModel.getMsgStatus() != 3
                        && messageModel.getMsgStatus() != 1
                        && messageModel.getMsgStatus() != 4;
                // The shared MessageMenu is configured with type, recall, translated and
                // translatable flags; when none of its items apply, no popup opens.
                MessageMenu.getInstance()
                        .init(viewType, messageModel, BaseChatActivity.this.linkAreaEnabled)
                        .setCanRecall(viewType, BaseChatActivity.this.canRecallMessage(messageModel, canOperate))
                        .setTranslated(BaseChatActivity.this.isTranslateShown(messageModel))
                        .setTranslatable(BaseChatActivity.this.isTranslatable(messageModel), BaseChatActivity.this.isTranslateShown(messageModel));
                //是否需要显示
                if (!MessageMenu.getInstance().hasMenu()) {
                    return;
                }

                boolean isShowKeyboard = KeyBoardUtils.isSoftInputVisible(BaseChatActivity.this);
                // The popup gets whether the keyboard is showing and softKeyboardHeight from
                // onKeyboardLayoutChanged, and is stored in MessageMenu so removeMessageBySMsgId
                // can close it.
                MessageMenuPopUp messageMenuPopUp = new MessageMenuPopUp(BaseChatActivity.this, viewType, messageModel.isMeSend,
                        BaseChatActivity.this.isGroup, BaseChatActivity.this.getGroupMemberRole(), isShowKeyboard,
                        BaseChatActivity.this.softKeyboardHeight, holder);
                messageMenuPopUp.setBubbleBgColor(ColorUtils.getColor(com.obsarex.base.R.color.color_2E3033_C2C5CC))
                        .setArrowHeight(XPopupUtils.o(BaseChatActivity.this, 9.0F))
                        .setArrowWidth(XPopupUtils.o(BaseChatActivity.this, 18.0F));
                MessageMenu.getInstance().setPopup(messageMenuPopUp);
                messageMenuPopUp.setOnMenuClickListener((menuHolder, action) -> onMenuClick(position, menuHolder, action));

                // List touches are blocked while the menu opens and turned back on 1000 ms later
                // by enableListTouch.
                mBinding.chatBottomBar.setmEnabledRecyclerViewTouch(false);
                BaseChatActivity.this.popupBuilder.f(layout)
                        .u(true)
                        .r(true)
                        .asCustom(messageMenuPopUp)
                        .show();
                // 一秒后恢复列表触摸
                mBinding.chatBottomBar.postDelayed(() -> enableListTouch(), 1000L);

                // For operable rows of view type 0 or 10, the server is asked whether the message
                // is pinned, with the group or single API matching the chat, only when the link
                // area and the matching SpManager flag are on. A failed request, a null type or a
                // menu already closed adds nothing.
                if (canOperate && (viewType == 0 || viewType == 10)) {
                    boolean linkArea = BaseChatActivity.this.linkAreaEnabled;
                    if (linkArea && BaseChatActivity.this.isGroup && SpManager.groupMsgTopEnabled) {
                        HttpEngine.request(new GroupMsgTopCheckApi()
                                        .setUserUid(BaseChatActivity.this.userUid)
                                        .setChatId(BaseChatActivity.this.chatId)
                                        .setMsgId(messageModel.getsMsgId()),
                                new SimpleHttpCallback<HttpData<GroupMsgTopCheckApi.Response>>(new HttpListener<>()) {
                                    public final void onTopMenuClick(Integer type, MessageModel model) {
                                        BaseChatActivity.this.showTopMessageMenu(type, model.getsMsgId());
                                    }

                                    @Override
                                    public void onFail(Exception e) {
                                    }

                                    @Override
                                    public void onSucceed(HttpData<GroupMsgTopCheckApi.Response> result) {
                                        Integer type;
                                        if (result != null && result.isSuccess() && result.getData() != null) {
                                            type = result.getData().getType();
                                        } else {
                                            type = null;
                                        }
                                        if (type != null && messageMenuPopUp.isShow()) {
                                            Integer finalType = type;
                                            // The pin entry passes the server's type to
                                            // showTopMessageMenu, which picks the dialog.
                                            messageMenuPopUp.showTopMenu(true, BaseChatActivity.this.isGroup, type,
                                                    () -> onTopMenuClick(finalType, messageModel));
                                        }
                                    }
                                });
                    } else if (linkArea && !BaseChatActivity.this.isGroup && SpManager.singleMsgTopEnabled) {
                        HttpEngine.request(new SingleMsgTopCheckApi()
                                        .setUserUid(BaseChatActivity.this.userUid)
                                        .setChatId(BaseChatActivity.this.chatId)
                                        .setMsgId(messageModel.getsMsgId()),
                                new SimpleHttpCallback<HttpData<SingleMsgTopCheckApi.Response>>(new HttpListener<>()) {
                                    private void onTopMenuClick(Integer type, MessageModel model) {
                                        BaseChatActivity.this.showTopMessageMenu(type, model.getsMsgId());
                                    }

                                    @Override
                                    public void onFail(Exception e) {
                                    }

                                    @Override
                                    public void onSucceed(HttpData<SingleMsgTopCheckApi.Response> result) {
                                        Integer type;
                                        if (result != null && result.isSuccess() && result.getData() != null) {
                                            type = result.getData().getType();
                                        } else {
                                            type = null;
                                        }
                                        if (type != null && messageMenuPopUp.isShow()) {
                                            Integer finalType = type;
                                            messageMenuPopUp.showTopMenu(true, BaseChatActivity.this.isGroup, type,
                                                    () -> onTopMenuClick(finalType, messageModel));
                                        }
                                    }
                                });
                    }
                }
            }

            @Override
            public void onAvatarLongClick(View layout, int position) {
                LogUtils.dTag("BaseChatActivity", "onAvatarLongClick:-------> " + position);
                MessageModel messageModel = BaseChatActivity.this.chatListAdapter.getMessageAt(position);
                if (messageModel != null) {
                    BaseChatActivity.this.showAvatarMenu(layout, messageModel);
                }
            }

            public final void playByEarpiece(MessageModel messageModel) {
                if (!BaseChatActivity.this.isFinishing() && !BaseChatActivity.this.isDestroyed()) {
                    BaseChatActivity.this.playVoiceMessage(messageModel, false);
                }
            }

            public final void enableListTouch() {
                mBinding.chatBottomBar.setmEnabledRecyclerViewTouch(true);
            }
        });

        //显示在屏幕上的消息标记为已读
        chatListAdapter.setUnReadCounter(messageModel -> markMessageRead(messageModel));
        // Nested scrolling is turned off on the refresh layout so the list's own scrolling handles
        // the gesture.
        mBinding.srlMsg.setNestedScrollingEnabled(false);
        //滚动处理
        mBinding.rvMsgData.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(1) sets the field first, but the branch below overwrites it:
                // atBottom is true only when the final row is visible, which also hides the jump
                // button.
                atBottom = mBinding.rvMsgData.canScrollVertically(1);
                if (layoutManager.findLastVisibleItemPosition() != chatListAdapter.getItemCount() - 1) {
                    atBottom = false;
                    mBinding.scrollBottomIv.setVisibility(View.VISIBLE);
                } else {
                    atBottom = true;
                    mBinding.scrollBottomIv.setVisibility(View.GONE);
                }
            }
        });

        //滚动到底部
        click(mBinding.scrollBottomIv, view -> onScrollBottomClick(view));
        // 点击阅后即焚
        click(mBinding.ivChatSchedule, view -> onScheduleClick(view));
        // 链接区域
        if (linkAreaEnabled) {
            loadLinks();
        }
        click(mBinding.btLinkAdd, view -> onLinkAddClick(view));
        // 网络诊断
        click(mBinding.btNetworkDetection, view -> onNetworkDetectionClick(view));
        // 链接管理
        click(mBinding.btLinkSetting, view -> onLinkSettingClick(view));
        // 返回
        click(mBinding.headerLeftBackIv, view -> onHeaderBackClick(view));
        //  更多
        click(mBinding.ivChatSetting, view -> onChatSettingClick(view));
        //合并转发
        click(mBinding.mergeForwardTv, view -> onMergeForwardClick(view));
        //逐条转发
        click(mBinding.singleForwardTv, view -> onSingleForwardClick(view));
        //删除多选
        click(mBinding.deleteTv, view -> onDeleteMultiClick(view));
        //取消多选
        click(mBinding.tvCancel, view -> onBackClick(view));
        //已选择
        click(mBinding.tvMultiple, view -> scrollToCheckedItem(view));
        //置顶消息切换
        click(mBinding.tvChatMsgTopUp, view -> onTopScrollClick(view));

        //附件上传状态监听
        AttachUploadManager.getInstance().addUploadListener(chatId, messageModel -> onUploadUpdate(messageModel));

        // The translation menu entry follows SpManager's global switch now and on each
        // "updateTranslateSwitch" event.
        mBinding.chatBottomBar.setMenuItemVisible(1006, SpManager.translateSwitch);
        //翻译按钮状态改变通知
        LiveDataBus.get().getChannel("updateTranslateSwitch")
                .observe(this, data -> onTranslateSwitchChanged(data));
        LiveDataBus.get().getTypedChannel("updateChatSendTranslateConfig", String.class)
                .observe(this, changedChatId -> onSendTranslateChanged(changedChatId));
    }

    /**
     * Dismisses and forgets the tips popup so the next showTipsPopup builds a new one.
     */
    public void dismissTipsPopup() {
        if (tipsPopup != null) {
            tipsPopup.dismiss();
            tipsPopup = null;
        }
    }

    /**
     * Used by both send-translation callbacks; posts to the UI thread without the chat filter that
     * postMessageStatus applies.
     */
    public final void postMessageReplace(MessageModel messageModel) {
        runOnUiThread(() -> replaceMessageOnUi(messageModel));
    }

    /**
     * Drops the old row by client sequence and restamps the time and status 1. Upload status 1 or
     * translate status 2 sends through sendMessageInternal, which clears the server id; any other
     * combination goes through sendMessage.
     */
    public final void sendPreparedMessage(MessageModel messageModel) {
        removeMessageByClientSeq(messageModel.getClientSeq());
        messageModel.setMsgTime(TimeUtils.currentTime());
        messageModel.setMsgStatus(1);
        if (messageModel.getUploadFileStatus() != 1 && messageModel.getTranslateStatus() != 2) {
            sendMessage(messageModel);
        } else {
            sendMessageInternal(messageModel);
        }
    }

    /**
     * Shows a loading dialog that onMessagesDeleted hides; deleteForAll carries the choice made in
     * the confirm popup.
     */
    public void deleteMessages(List<MessageModel> messagesToDelete, boolean deleteForAll) {
        showLoadingDialog("");
        List<MsgBean> msgBeanDelete = OIMMsgBeanConverterUtils.toMsgBeans(messagesToDelete);
        OIM.getInstance().getMessageManager().deleteMessages(msgBeanDelete, deleteForAll,
                (list, succeeded) -> onMessagesDeleted(list, succeeded));
    }

    /**
     * Single mode wraps the one message in a list so both modes share deleteMessages.
     */
    public final void confirmMessagesOperation(boolean multiMode, List<MessageModel> modelList,
                                               MessageModel selectedMessage, boolean deleteRemote) {
        if (multiMode) {
            deleteMessages(modelList, deleteRemote);
        } else {
            List<MessageModel> singleList = new ArrayList<>();
            singleList.add(selectedMessage);
            deleteMessages(singleList, deleteRemote);
        }
    }

    @Override
    public void onDestroy() {
        // The adapter is detached and released and pending sticker and earpiece callbacks are
        // cancelled; an exception here is swallowed so the unregistering below still runs.
        try {
            mBinding.rvMsgData.setAdapter(null);
            chatListAdapter.releaseResources();
            if (gameStickerHandler != null) {
                gameStickerHandler.removeCallbacksAndMessages(null);
                gameStickerHandler = null;
            }
            if (earHandler != null) {
                earHandler.removeCallbacksAndMessages(null);
                earHandler = null;
            }
        } catch (Exception e) {
        }
        // A last read report sends ids queued since the previous tick.
        reportReadMessages();
        super.onDestroy();
        VoicePlayer.getInstance().onDestroy();
        // History, send, receive, connection, upload and translation-status listeners are removed,
        // the read-status slot is reset to null, and the two-second loop is stopped last.
        OIMCenter.getInstance().removeHistoryCallback(chatId);
        OIM.getInstance().getMessageManager().removeSendListener(chatId);
        OIM.getInstance().getMessageManager().removeReceiveListener(chatId);
        OIM.getInstance().getConnectManager().removeConnectListener(connectListener);
        OIM.getInstance().getMessageManager().setReadStatusListener(null);
        AttachUploadManager.getInstance().removeUploadListener(chatId);
        MessageTranslateManage.getInstance().removeStatusListener(translateStatusListener);
        refreshHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Selecting stores a row once per client sequence and keeps the first model on repeats;
     * deselecting removes by client sequence.
     */
    public final void updateSelectedMessage(MessageModel messageModel, boolean isSelect) {
        if (isSelect && !selectedMessages.containsKey(messageModel.getClientSeq())) {
            selectedMessages.put(messageModel.getClientSeq(), messageModel);
        } else if (!isSelect) {
            selectedMessages.remove(messageModel.getClientSeq());
        }
    }

    /**
     * Same three checks as postUploadUpdate; the adapter's refreshMessage then runs on the UI
     * thread.
     */
    public synchronized void postMessageRefresh(MessageModel messageModel) {
        if (messageModel == null) {
            return;
        }
        if (messageModel.getsMsgId() == null && TextUtils.isEmpty(messageModel.getClientSeq())) {
            return;
        }
        if (!TextUtils.isEmpty(chatId) && !TextUtils.isEmpty(messageModel.getChatId())
                && !chatId.equals(messageModel.getChatId())) {
            return;
        }
        runOnUiThread(() -> applyMessageRefresh(messageModel));
    }

    /**
     * An empty id or an empty list does nothing.
     */
    public final void removeMessageBySMsgId(String sMsgId) {
        if (TextUtils.isEmpty(sMsgId)) {
            return;
        }
        if (messageList.isEmpty()) {
            return;
        }
        // 正在显示菜单的消息被移除时关闭菜单
        MessageModel menuMessage = MessageMenu.getInstance().getSelectedMessage();
        if (menuMessage != null && sMsgId.equals(menuMessage.getsMsgId())) {
            BasePopupView popupView = MessageMenu.getInstance().getPopup();
            if (popupView != null) {
                popupView.dismiss();
            }
        }
        // Searches from the newest row, removes only the first match, stops its voice playback and
        // rebinds every row after the removed index.
        for (int index = messageList.size() - 1; index >= 0; index--) {
            MessageModel messageModel = messageList.get(index);
            if (sMsgId.equals(messageModel.getsMsgId())) {
                messageList.remove(index);
                VoicePlayer.getInstance().stopIfPlaying(messageModel.getClientSeq());
                chatListAdapter.notifyItemRemoved(index);
                int count = chatListAdapter.getItemCount() - index;
                if (count > 0) {
                    chatListAdapter.notifyItemRangeChanged(index, count);
                }
                return;
            }
        }
    }

    public final void applyMessageRefresh(MessageModel messageModel) {
        chatListAdapter.refreshMessage(messageModel);
    }

    public final void forwardSelectedAgain(ArrayList<String> validMsgIdList, boolean mergeForwardMode) {
        startForwardSelect(validMsgIdList, mergeForwardMode);
    }

    /**
     * Confirming the popup runs withdrawConfirmed, which starts the recall request.
     */
    public final void showWithdrawConfirm(MessageModel messageModel) {
        MessageWithdrawConfirmPopup pop = new MessageWithdrawConfirmPopup(this);
        new XPopup.Builder(this)
                .m(false)
                .asCustom(pop)
                .show();
        pop.setOnConfirmClickListener(() -> withdrawConfirmed(messageModel));
    }

    public final void openForwardDetail(MessageModel messageModel) {
        ForwardDetailActivity.start(this, chatId, messageModel.getClientSeq(), isGroup);
    }

    public final void onHeaderBackClick(View view) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    /**
     * Prepares the model and sends it directly through the message manager's sendMessage;
     * stickers, untranslated text and sendMessageInternal resends use this path.
     */
    public final void sendNewMessage(MessageModel messageModel) {
        prepareMessage(messageModel);
        MsgBean msgBean = OIMMsgBeanConverterUtils.toMsgBean(messageModel);
        OIM.getInstance().getMessageManager().sendMessage(msgBean);
    }

    /**
     * With manage permission the add and settings buttons show and the placeholder is hidden;
     * without it only the placeholder shows.
     */
    public void initBottomLinkVisibility() {
        if (hasManagePermission()) {
            mBinding.viewLinkHolder.setVisibility(View.GONE);
            mBinding.btLinkAdd.setVisibility(View.VISIBLE);
            mBinding.btLinkSetting.setVisibility(View.VISIBLE);
        } else {
            mBinding.viewLinkHolder.setVisibility(View.VISIBLE);
            mBinding.btLinkAdd.setVisibility(View.GONE);
            mBinding.btLinkSetting.setVisibility(View.GONE);
        }
    }

    /**
     * elapsed is now minus the message time, and the limit comes from the boot config, loaded when
     * none is passed. A missing or zero limit forbids recall; with a limit of 120000 a message 90
     * s old may be recalled and one 150 s old may not.
     */
    public boolean isWithinRecallTime(MessageModel messageModel, BootInfo bootInfo) {
        long elapsed = TimeUtils.currentTime() - messageModel.getMsgTime();
        if (bootInfo == null) {
            bootInfo = SpManager.getInstance().getBootInfo();
        }
        long messageRecallTimeMilli;
        if (bootInfo != null && bootInfo.getConfigInfo() != null) {
            messageRecallTimeMilli = bootInfo.getConfigInfo().getMessageRecallTimeMilli();
        } else {
            messageRecallTimeMilli = 0L;
        }
        if (messageRecallTimeMilli == 0L) {
            return false;
        }
        return elapsed <= messageRecallTimeMilli;
    }

    /**
     * Prepares the model and sends it through sendPreprocessedMessage; media, file, voice and
     * translated text use this path, and the send listener's onPreprocess is where upload and
     * pre-send translation are started.
     */
    public final void sendMessage(MessageModel messageModel) {
        prepareMessage(messageModel);
        MsgBean msgBean = OIMMsgBeanConverterUtils.toMsgBean(messageModel);
        OIM.getInstance().getMessageManager().sendPreprocessedMessage(msgBean);
    }

    public final void reUploadMessage(MessageModel messageModel) {
        resendMessage(messageModel);
    }

    /**
     * Maps the picked position to days: 0 gives 1, 1 gives 7, 2 gives 30, and any other position,
     * the close entry, gives 0.
     */
    public final void onScheduleOptionPicked(int option, String title) {
        setScheduleInfo(option != 0 ? option != 1 ? option != 2 ? 0 : 30 : 7 : 1);
    }

    /**
     * Listener for "updateTranslateSwitch"; the event data is not used, only SpManager's current
     * switch.
     */
    public final void onTranslateSwitchChanged(Object data) {
        mBinding.chatBottomBar.setMenuItemVisible(1006, SpManager.translateSwitch);
    }

    /**
     * Adds the recall notice through appendMessage and scrolls under the same conditions as
     * appendMessageOnUi, without its added check.
     */
    public final void appendRecallMessage(MessageModel messageModel) {
        if (messageModel == null) {
            return;
        }
        chatListAdapter.appendMessage(messageModel);
        if (!chatListAdapter.isMultiSelectMode() && atBottom && !messageList.isEmpty()) {
            scrollToBottom();
        }
    }

    /**
     * Stores the quoted message and shows its sender and text in the bottom bar. The name is the
     * group sender's nickname, your own nickname for your messages in single chats, or chatName
     * for the other party; text content uses getQuoteText instead of the display text.
     */
    public final void showReplyQuote(MessageModel messageModel) {
        quoteModel = messageModel;
        String senderNickName;
        if (isGroup) {
            senderNickName = messageModel.getSenderNickName();
        } else if (messageModel.isMeSend()) {
            senderNickName = userInfo == null ? "" : userInfo.getNickname();
        } else {
            senderNickName = chatName;
        }
        String content = messageModel.getMessageTypeBaseModel().getDisplayText();
        if (messageModel.getMessageTypeBaseModel() instanceof MsgTextContent) {
            content = MessageExtUtils.getQuoteText(quoteModel, true);
        }
        mBinding.chatBottomBar.showQuote(senderNickName, content);
        // After the quote view is laid out, the text is set again through setTextKeepSuffix.
        if (mBinding.chatBottomBar.getQuoteContent() != null) {
            String quoteText = content;
            mBinding.chatBottomBar.getQuoteContent().post(() -> setQuoteText(quoteText));
        }
    }

    /**
     * Both the indicator and the pinned list page one item at a time with PagerSnapHelper;
     * clicking a pinned item locates that message.
     */
    public final void initTopMessageList() {
        new PagerSnapHelper().attachToRecyclerView(mBinding.rvChatMsgTopIndicator);
        suspensionMsgTopAdapter = new ChatSuspensionMsgTopAdapter(R.layout.item_chat_suspension_msg_top);
        msgTopIndicatorAdapter = new MsgTopIndicatorAdapter(suspensionMsgTopAdapter);
        mBinding.rvChatMsgTopIndicator.setAdapter(msgTopIndicatorAdapter);
        PagerSnapHelper topSnapHelper = new PagerSnapHelper();
        topSnapHelper.attachToRecyclerView(mBinding.rvChatMsgTop);
        LinearLayoutManager topLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        suspensionMsgTopAdapter.setOnItemClickListener((adapter, view, position) -> onTopMsgClick(adapter, view, position));
        mBinding.rvChatMsgTop.setLayoutManager(topLayoutManager);
        mBinding.rvChatMsgTop.setAdapter(suspensionMsgTopAdapter);
        mBinding.rvChatMsgTop.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 滚动停止后同步指示器位置
                if (newState == 0 && BaseChatActivity.this.suspensionMsgTopAdapter != null) {
                    View snapView = topSnapHelper.findSnapView(topLayoutManager);
                    if (snapView != null) {
                        int position = topLayoutManager.getPosition(snapView);
                        if (position != -1) {
                            mBinding.rvChatMsgTopIndicator.smoothScrollToPosition(position);
                            BaseChatActivity.this.msgTopIndicatorAdapter.setSelectedPosition(position);
                        }
                    }
                }
            }
        });
    }

    /**
     * Default grants it; it gates the link buttons, the text action menu and the group pin
     * choices.
     */
    public boolean hasManagePermission() {
        return true;
    }

    /**
     * Own messages use translateStatus and others getRealShowTranslateStatus; -1 or 0 means no
     * translation is shown, any other value means shown. Null and non-text rows never count as
     * shown.
     */
    public boolean isTranslateShown(MessageModel messageModel) {
        boolean isShown = false;
        if (messageModel != null && isTextMessage(messageModel)) {
            int translateStatus;
            if (messageModel.isMeSend()) {
                translateStatus = messageModel.getTranslateStatus();
            } else {
                translateStatus = messageModel.getRealShowTranslateStatus();
            }
            if (translateStatus != -1 && translateStatus != 0) {
                isShown = true;
            }
        }
        return isShown;
    }

    /**
     * Adds activity and daily scores and the member role only when getScoreInfo's first element is
     * true.
     */
    public final void fillScoreAndRole(MessageModel messageModel) {
        Pair<Boolean, Pair<Long, Long>> scorePair = getScoreInfo();
        if (scorePair.first.booleanValue()) {
            messageModel.setActivityScore(scorePair.second.first.longValue());
            messageModel.setDailyScore(scorePair.second.second.longValue());
            messageModel.setGroupMemberRole(getGroupMemberRole());
        }
    }

    /**
     * Empty hook, run second by setMultiSelectMode.
     */
    public void updateBottomForMultiSelect(boolean multiSelect) {
    }

    /**
     * The pinned bar shows only while the bottom panel is collapsed, the group notice is hidden
     * and at least one message is pinned.
     */
    public void updateTopMessageVisibility() {
        if (mBinding.chatBottomBar.isPanelCollapsed()
                && mBinding.areaGroupNotice.getVisibility() == View.GONE
                && suspensionMsgTopAdapter.getItemCount() > 0) {
            mBinding.llChatMsgTop.setVisibility(View.VISIBLE);
            return;
        }
        mBinding.llChatMsgTop.setVisibility(View.GONE);
    }

    /**
     * 动图播放结束后保存结果
     */
    public final void updateGameStickersMessage(MessageModel messageModel) {
        // Skipped once the activity is finishing. Marks the sticker played with "1", copies its
        // result and game type into the last-result fields, writes the content back to storage by
        // chat id and client sequence, and refreshes the row through postMessageRefresh.
        if (!isFinishing() && !isDestroyed()) {
            MsgGameStickersContent gameContent = (MsgGameStickersContent) messageModel.getMessageTypeBaseModel();
            gameContent.setPlayState("1");
            gameContent.setLastResult(gameContent.getResult());
            gameContent.setLastGameType(gameContent.getGameType());
            messageModel.setMessageTypeBaseModel(gameContent);
            MsgBean msgBean = OIMMsgBeanConverterUtils.toMsgBean(messageModel);
            msgBean.setmGameStickersMsgContent(GameStickersMsgContent.obtain(gameContent.getGameType(),
                    gameContent.getResult(), gameContent.getStickerId()));
            OIM.getInstance().getMessageManager().updateMessageContent(messageModel.getChatId(),
                    messageModel.getClientSeq(), msgBean.getContent());
            postMessageRefresh(messageModel);
        }
    }

    /**
     * Applies the chat filter from postUploadUpdate but not its id check, then updates the channel
     * status on the UI thread.
     */
    public final void postMessageStatus(MessageModel messageModel, int channel, int status) {
        if (messageModel == null) {
            return;
        }
        if (!TextUtils.isEmpty(chatId) && !TextUtils.isEmpty(messageModel.getChatId())
                && !chatId.equals(messageModel.getChatId())) {
            return;
        }
        runOnUiThread(() -> updateMessageStatus(messageModel, channel, status));
    }

    // 根据可见区域变化计算软键盘高度
    public final void onKeyboardLayoutChanged() {
        // The first callback only records the frame height. A later height differing from it sets
        // softKeyboardHeight to the difference: 2000 then 1200 gives 800. A height back at the
        // first value and larger than the previous one resets input focus: 1200 then 2000.
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int height = rect.height();
        int initialHeight = lastWindowHeight;
        if (initialHeight == 0) {
            lastWindowHeight = height;
        } else if (initialHeight != height) {
            softKeyboardHeight = initialHeight - height;
            System.out.println("SoftKeyboard height = " + softKeyboardHeight);
        } else if (height > lastVisibleHeight) {
            System.out.println("\u8f6f\u952e\u76d8\u6d88\u5931");
            if (mBinding != null && mBinding.chatBottomBar != null) {
                mBinding.chatBottomBar.resetInputFocus();
            }
        }
        lastVisibleHeight = height;
    }

    /**
     * Empty hook, run first by setMultiSelectMode.
     */
    public void onMultiSelectModeChanged(boolean multiSelect) {
    }

    /**
     * Needs a chat id and a pinned item with a message; looks the message up by client sequence
     * behind a loading dialog that onTopMessageLocated hides.
     */
    public final void selectTopMessage(int position) {
        GroupMsgTopListApi.MsgTopBean item = suspensionMsgTopAdapter.getItem(position);
        if (!TextUtils.isEmpty(chatId) && item != null && item.getMessage() != null) {
            showLoadingDialog("");
            OIM.getInstance().getMessageManager().findMessage(chatId, item.getMessage().getClientSeq(),
                    msgBean -> onTopMessageLocated(msgBean));
        }
    }

    /**
     * 获取历史消息
     *
     * @param isFirst       是否是第一次拉取消息
     * @param oldestMessage 上一个最小消息
     */
    public void loadHistory(boolean isFirst, MessageModel oldestMessage) {
        // The anchor's status is mapped before the request: 1 stays 1, 2 stays 2, 3 becomes -1 and
        // any other value 0, so status 7 is sent as 0. Without an anchor msgInfo is null, and the
        // current row count and historyTotal are always passed.
        GetChatHistoryMessageTask.MsgInfoBean msgInfo;
        if (oldestMessage != null) {
            msgInfo = new GetChatHistoryMessageTask.MsgInfoBean();
            msgInfo.setMsgId(oldestMessage.getsMsgId());
            msgInfo.setMsgTime(oldestMessage.getMsgTime());
            int msgStatus = oldestMessage.getMsgStatus();
            int status = 1;
            if (msgStatus != 1) {
                status = 2;
                if (msgStatus != 2) {
                    status = msgStatus != 3 ? 0 : -1;
                }
            }
            msgInfo.setStatus(status);
        } else {
            msgInfo = null;
        }
        OIM.getInstance().getMessageManager().loadHistoryMessages(chatId, isFirst, isGroup, msgInfo, messageList.size(), historyTotal);
    }

    /**
     * Removes the item animator so range and diff notifications rebind rows without animation.
     */
    public final void disableItemAnimator() {
        if (mBinding.rvMsgData.getItemAnimator() == null) {
            return;
        }
        mBinding.rvMsgData.setItemAnimator(null);
    }

    /**
     * Multi-message forwarding: passes the client sequences, chat, group flag and merge mode with
     * action 275, and the result returns to onForwardResult.
     */
    public void startForwardSelect(ArrayList<String> validMsgIdList, boolean mergeForwardMode) {
        Intent intent = new Intent(this, ContactsSelectActivity.class);
        intent.putExtra("action", 275);
        intent.putExtra("chatId", chatId);
        intent.putExtra("msgFpList", validMsgIdList);
        intent.putExtra("isGroupMsg", isGroup);
        intent.putExtra("isMergeMsg", mergeForwardMode);
        contactsSelectLauncher.launch(intent);
    }

    public final void onSingleForwardClick(View view) {
        forwardSelected(false);
    }

    // 预览图片/视频，引用消息时先取被引用的消息
    public final void openMediaPreview(int type, MessageModel messageModel) {
        // Type 500 previews the quoted message instead, found by server id in this chat; a missing
        // quote does nothing. All media messages of the chat are then fetched, passing 0, 0 and an
        // empty set, and showImagePreview starts at the current one.
        if (type == 500) {
            MsgBean quoteBean = OIM.getInstance().getMessageManager().getMessageBySMsgId(chatId, messageModel.getQuoteID());
            if (quoteBean == null) {
                return;
            }
            messageModel = OIMMsgBeanConverterUtils.toMessageModel(quoteBean);
        }
        MessageModel currentMessage = messageModel;
        OIM.getInstance().getMessageManager().getMediaMessages(chatId, 0, 0, new HashSet<>(),
                list -> showImagePreview(currentMessage, list));
    }

    /**
     * Swaps the header and bottom bar between normal and multi-select layouts and hides the
     * keyboard on entry. Delete shows when either delete setting is on, then the three hooks run
     * in order.
     */
    public final void setMultiSelectMode(boolean multiSelect) {
        mBinding.tvCancel.setVisibility(multiSelect ? View.VISIBLE : View.GONE);
        mBinding.ivChatSchedule.setVisibility(multiSelect ? View.GONE : View.VISIBLE);
        mBinding.ivChatSetting.setVisibility(multiSelect ? View.GONE : View.VISIBLE);
        mBinding.flMultiple.setVisibility(multiSelect ? View.VISIBLE : View.GONE);
        mBinding.chatBottomBar.setmEnableKeyboardChange(!multiSelect);
        mBinding.chatBottomBar.setVisibility(multiSelect ? View.GONE : View.VISIBLE);
        if (!SpManager.getInstance().isDeleteEnabled() && !SpManager.getInstance().isDeleteAllEnabled()) {
            mBinding.deleteTv.setVisibility(View.GONE);
        } else {
            mBinding.deleteTv.setVisibility(View.VISIBLE);
        }
        mBinding.bottomMultiLl.setVisibility(multiSelect ? View.VISIBLE : View.GONE);
        if (multiSelect) {
            KeyboardUtils.hideSoftInputByToggle(this);
        }
        onMultiSelectModeChanged(multiSelect);
        updateBottomForMultiSelect(multiSelect);
        onMultiSelectUpdated();
    }

    /**
     * Resends as a new message: the old row is removed and the model goes out with an empty server
     * id, status 1 and the current time, keeping its client sequence.
     */
    public final void sendMessageInternal(MessageModel messageModel) {
        removeMessageByClientSeq(messageModel.getClientSeq());
        if (21 == messageModel.getMessageType()
                && messageModel.getMessageTypeBaseModel() != null
                && messageModel.getMessageTypeBaseModel() instanceof MsgGameStickersContent) {
            // 重发游戏表情时重新生成结果
            try {
                MsgGameStickersContent oldGameContent = (MsgGameStickersContent) messageModel.getMessageTypeBaseModel();
                MsgGameStickersContent gameModel;
                // A game sticker of game type 1 gets a new randomFingerGuess value, type 2 a new
                // randomDice value, each with "-1" as third argument, and its id is removed from
                // the adapter's animated set; other game types keep their content and errors are
                // only logged.
                if (1 == oldGameContent.getGameType()) {
                    gameModel = new MsgGameStickersContent(oldGameContent.getGameType(), "" + GameEmojiUtil.randomFingerGuess(), "-1");
                } else if (2 == oldGameContent.getGameType()) {
                    gameModel = new MsgGameStickersContent(oldGameContent.getGameType(), "" + GameEmojiUtil.randomDice(), "-1");
                } else {
                    gameModel = null;
                }
                if (gameModel != null) {
                    messageModel.setMessageTypeBaseModel(gameModel);
                    if (chatListAdapter != null) {
                        chatListAdapter.removeAnimatedId(messageModel.getClientSeq());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        messageModel.setsMsgId("");
        messageModel.setMsgStatus(1);
        messageModel.setMsgTime(TimeUtils.currentTime());
        sendNewMessage(messageModel);
    }

    // 网络诊断
    public final void onNetworkDetectionClick(View view) {
        NetworkDetectionActivity.start(this, SpManager.getInstance().getDetectionDomains(), false);
    }

    /**
     * Default allows sending; the media, file, text, voice and sticker entry points check it
     * first, while resends do not.
     */
    public boolean isSendEnabled() {
        return true;
    }

    /**
     * Shaped as a Utils.Func1 for checkAuthorityThen; launches the file selector for this chat and
     * returns null, with the result arriving in onFilePicked.
     */
    public final Object openFileSelector(Object obj) {
        Intent filePickerIntent = new Intent(this, FileSelectorActivity.class);
        filePickerIntent.putExtra("chatId", chatId);
        fileSelectorLauncher.launch(filePickerIntent);
        return null;
    }

    public final void onMergeForwardClick(View view) {
        forwardSelected(true);
    }

    /**
     * A picked text action opens the link editor as a new link prefilled with that text; position
     * is unused.
     */
    public final void onTextActionPicked(int position, String text) {
        showLinkModifyPopup(null, text);
    }

    /**
     * After the adapter replaces the row, a row with translate status 1 scrolls to the bottom 100
     * ms later when the user is already there.
     */
    public final void replaceMessageOnUi(MessageModel messageModel) {
        if (chatListAdapter != null) {
            chatListAdapter.replaceMessage(messageModel);
            if (atBottom && messageModel.getTranslateStatus() == 1) {
                mBinding.rvMsgData.postDelayed(() -> scrollToBottom(), 100L);
            }
        }
    }

    /**
     * Deletes the adapter's current selection after the multi-mode confirmation.
     */
    public final void onDeleteMultiClick(View view) {
        showDeleteConfirm(true, null, chatListAdapter.getSelectedMessages());
    }

    /// 翻译消息
    public void translateMessage(MessageModel messageModel) {
        // A row with a stored translation that is not shown gets translate status 2. Otherwise the
        // receive setting is needed: with none, the default config saved under
        // "TranslateDefaultConfig_" plus the uid becomes this chat's setting, or the settings
        // screen opens when that is empty too.
        if (isTranslatable(messageModel) && !isTranslateShown(messageModel)) {
            messageModel.setTranslateStatus(2);
        } else {
            TranslateEntity receiveEntity = TranslateManager.getInstance().getReceiveTranslateEntity(userUid, chatId);
            if (receiveEntity == null) {
                // 获取默认翻译配置
                String translateJson = MMKVUtil.getDefault().getString("TranslateDefaultConfig_" + userUid, "");
                if (TextUtils.isEmpty(translateJson)) {
                    ToastUtil.showToast(getString(R.string.chat_translate_setting_tips2));
                    TranslateSettingActivity.start(this, chatId);
                    return;
                }
                DefaultTranslateConfigBean translateBean = new Gson().fromJson(translateJson, DefaultTranslateConfigBean.class);
                // 渠道
                TranslateModifyRvAdapter.ModifyVO channelVO = new TranslateModifyRvAdapter.ModifyVO();
                channelVO.setName(translateBean.getReceiveChannelName());
                channelVO.setCode(translateBean.getReceiveChannel());
                // 语言
                TranslateModifyRvAdapter.ModifyVO languageVO = new TranslateModifyRvAdapter.ModifyVO();
                languageVO.setName(translateBean.getReceiveTargetLangName());
                languageVO.setCode(translateBean.getReceiveTargetLang());
                saveTranslateSetting(channelVO, languageVO);
            }
            // An existing setting without a language name also sends the user to the settings
            // screen; after a default has just been saved this check is skipped and translation
            // starts.
            if (receiveEntity != null && TextUtils.isEmpty(receiveEntity.getTranslateLanguageName())) {
                ToastUtil.showToast(getString(R.string.chat_translate_setting_tips1_1));
                TranslateSettingActivity.start(this, chatId);
                return;
            }
            MessageTranslateManage.getInstance().translate(userUid, chatId, messageModel, false, false);
        }
        updateMessageInAdapter(messageModel);
    }

    // 刷新底部翻译按钮图标
    public final void refreshTranslateSwitch() {
        // Also refreshes translateEntity, which isTranslateEnabled and onPreprocess read; the
        // green icon means send translation is on for this chat.
        TranslateEntity entity = TranslateManager.getInstance().getSendTranslateEntity(userUid, chatId);
        translateEntity = entity;
        if (mBinding != null && mBinding.chatBottomBar != null) {
            if (entity != null && entity.isOpenTranslate()) {
                mBinding.chatBottomBar.setTranslateImg(R.drawable.icon_chat_translator_green);
            } else {
                mBinding.chatBottomBar.setTranslateImg(R.drawable.icon_chat_translator);
            }
        }
    }

    /**
     * Category ids "-10001" and "-10002" build a game sticker from the bean's game type and
     * result; any other category builds a regular sticker. Either goes out through sendNewMessage
     * unless sending is disabled.
     */
    public final void sendStickerMessage(StickersBean stickersBean) {
        if (!isSendEnabled()) {
            return;
        }
        MessageModel messageModel;
        if ("-10001".equals(stickersBean.getCategoryId()) || "-10002".equals(stickersBean.getCategoryId())) {
            //游戏表情消息
            messageModel = MessageModelBuilder.getInstance().buildGameStickersMessage(stickersBean.getGameType(), stickersBean.getGameResult(), "");
        } else {
            messageModel = MessageModelBuilder.getInstance().buildStickersMessage(
                    stickersBean.getStickerId(),
                    stickersBean.getThumbUrl(),
                    stickersBean.getName(),
                    stickersBean.getUrl(),
                    stickersBean.getWidth(),
                    stickersBean.getHeight(),
                    stickersBean.getPackageId(),
                    stickersBean.getFormat()
            );
        }
        sendNewMessage(messageModel);
    }

    /**
     * Removes a deleted entry from the settings popup only while it is showing.
     */
    public final void removeLinkFromPopup(ChatLinkRvAdapter.ChatLinkVO linkVO) {
        if (chatLinksSettingPopup != null && chatLinksSettingPopup.isShow()) {
            chatLinksSettingPopup.removeLink(linkVO);
        }
    }

    /**
     * 打开收藏列表
     */
    public void openCollectList() {
        // The collection screen is created by class name and told the chat id and whether it is a
        // group.
        Intent intent = IntentUtil.createIntent("com.obsarex.im.mine.activity.CollectListActivity");
        intent.putExtra("chatId", chatId);
        intent.putExtra("isGroup", isGroup);
        startActivity(intent);
    }

    /**
     * Resets the unread count to 0 only when a conversation record exists for this chat.
     */
    public final void clearUnread() {
        ConversationEntity conversationInfo = OIM.getInstance().getConversationManager().getConversation(chatId);
        if (conversationInfo != null) {
            OIM.getInstance().getConversationManager().updateUnreadCount(conversationInfo, 0, true);
        }
    }

    /**
     * With messageModel set this is a resend: translation on and translate status other than 2
     * marks it status 1 and translate status 1 and goes through sendPreparedMessage, otherwise
     * sendMessageInternal. Without it a new message is built from the filtered text and mentions.
     */
    public final void sendTextMessage(String message, ArrayList<HashMap<String, Object>> atPersonList, MessageModel messageModel) {
        if (messageModel != null) {
            if (isTranslateEnabled() && messageModel.getTranslateStatus() != 2) {
                //设置发送中
                messageModel.setMsgStatus(1);
                messageModel.setTranslateStatus(1);
                sendPreparedMessage(messageModel);
            } else {
                sendMessageInternal(messageModel);
            }
        } else {
            String msg = TextFilter.filter(message);
            MessageModel textMessage = MessageModelBuilder.getInstance().buildTextMessage(msg, atPersonList);
            prepareMessage(textMessage);

            // A reply attaches the quoted message's server id and clears the quote bar.
            if (quoteModel != null) {
                textMessage.setQuoteID(quoteModel.getsMsgId());
                //清空回复消息
                mBinding.chatBottomBar.clearQuote();
            }

            // With translation on, the client sequence is taken from the converted bean and the
            // message goes through the preprocessed send; without it sendNewMessage sends it
            // directly.
            if (isTranslateEnabled()) {
                //设置发送中
                textMessage.setMsgStatus(1);
                textMessage.setTranslateStatus(1);
                textMessage.setClientSeq(OIMMsgBeanConverterUtils.toMsgBean(textMessage).getClientSeq());
                sendMessage(textMessage);
            } else {
                sendNewMessage(textMessage);
            }
        }
    }

    /**
     * Called by the adapter for rows on screen; queues incoming rows with status 2 or 0 that are
     * not yet read, by their have-read server id and once each, for reportReadMessages.
     */
    public final void markMessageRead(MessageModel messageModel) {
        if (!messageModel.isMeSend
                && (messageModel.getMsgStatus() == 2 || messageModel.getMsgStatus() == 0)
                && !messageModel.isRead()
                && !pendingReadIds.contains(messageModel.getHaveReadSMsgId())) {
            pendingReadIds.add(messageModel.getHaveReadSMsgId());
        }
    }

    /**
     * Hides the dialog from requestWithdraw; success removes the row by client sequence and
     * failure shows a toast.
     */
    public final void onWithdrawResult(String clientSeq, boolean success) {
        hideDialog();
        if (success) {
            removeMessageByClientSeq(clientSeq);
        } else {
            ToastUtil.showToast(R.string.chat_message_toast_withdraw_fail);
        }
    }

    /**
     * Does nothing outside multi-select mode; otherwise clears the adapter's selection state and
     * restores the normal layout.
     */
    public final void exitMultiSelect() {
        if (chatListAdapter.isMultiSelectMode()) {
            chatListAdapter.exitMultiSelect();
            setMultiSelectMode(false);
        }
    }

    /**
     * Own text messages count when a send translation is stored and others when a receive
     * translation is stored; non-text content never counts.
     */
    public boolean isTranslatable(MessageModel message) {
        MsgBaseContent messageTypeBaseModel = message.getMessageTypeBaseModel();
        boolean translatable = false;
        if (messageTypeBaseModel instanceof MsgTextContent) {
            MsgTextContent textContent = (MsgTextContent) messageTypeBaseModel;
            if (message.isMeSend()) {
                return isTextMessage(message) && textContent != null && !TextUtils.isEmpty(textContent.getSendTranslation());
            }
            if (isTextMessage(message) && textContent != null && !TextUtils.isEmpty(textContent.getReceiveTranslation())) {
                translatable = true;
            }
        }
        return translatable;
    }

    /**
     * Role passed to the delete, pin and long-press menu popups and stored on messages by
     * fillScoreAndRole.
     */
    public abstract int getGroupMemberRole();

    /**
     * Called with true after a position jump, from onNewIntent and from the first history
     * callback.
     */
    public abstract void loadMessages(boolean refresh);

    /**
     * Receives 1 or 2 from the pin popups, 3 from cancel-all and 4 from single cancel.
     */
    public abstract void updateTopMessage(String messageId, int topType);

    /**
     * Called when the bottom bar reports a mention trigger.
     */
    public abstract void showMentionPicker();

    /**
     * true for bottom menu id 1001, false for 1002.
     */
    public abstract void startCall(boolean video);

    /**
     * 自定义消息处理
     */
    public abstract boolean handleCustomMessage(MessageModel messageModel);

    /**
     * Called for click type 6 outside multi-select mode.
     */
    public abstract void onMessageContentClick(MessageModel messageModel);

    /**
     * Called for click type 16.
     */
    public abstract void onMessageSpecialClick(MessageModel messageModel);

    /**
     * Called for action menu 4.
     */
    public abstract void onMessageDetailClick(MessageModel messageModel);

    /**
     * Called on an avatar long press with the row's message.
     */
    public abstract void showAvatarMenu(View view, MessageModel messageModel);

    /**
     * Called from the settings icon in the header.
     */
    public abstract void openChatSetting();
}
