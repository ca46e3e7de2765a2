/*
 * Drives the chat message RecyclerView over a list of MessageModel supplied by the caller.
 * getItemViewType encodes the sender side and the message type, with quoted messages becoming type
 * 500. onCreateViewHolder builds a holder for that view type, and onBindViewHolder hands the
 * message, its predecessor and all adapter state to a MessageHandlerUtils handler that renders the
 * row. Later updates find a message by client sequence, scanning from the newest end, and notify
 * only the touched row. A multi-select mode keeps up to 100 selected messages in a list that
 * handlers read at bind time, and a one-shot highlight position makes one row blink on its next
 * bind.
 */
package com.obsarex.im.chat.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.obsarex.base.http.api.GroupActiveConfigurationApi;
import com.obsarex.base.utils.SpManager;
import com.obsarex.base.utils.ToastUtil;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.factory.MessageHandlerUtils;
import com.obsarex.im.chat.utils.MessageExtUtils;
import com.obsarex.im.chat.utils.MessageTypeExtUtils;
import com.obsarex.im.chat.viewholder.BaseMessageHolder;
import com.obsarex.jimsdk.jetim.model.MessageModel;
import com.obsarex.jimsdk.jetim.utils.ViewTypeConvert;
import com.obsarex.jimsdk.language.MultiLanguageUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ChatListExtAdapter extends RecyclerView.Adapter<BaseMessageHolder>
        implements BaseMessageHolder.OnItemSelectChangeListener {

    /**
     * Held by reference and mutated in place by every update method, so the caller's list changes
     * too; the field itself is never reassigned.
     */
    public final List<MessageModel> messages;

    public BaseMessageHolder.OnMsgActionCallback actionCallback;

    public BaseMessageHolder.OnSendFriendApplyCallback friendApplyCallback;

    public BaseMessageHolder.OnLongClickCallback longClickCallback;

    /**
     * Given to every handler. When it fires, it replaces animatedIds wholesale, and the new set
     * reaches rows only as they are next bound.
     */
    public final onGameStickersHasAnimationNumChangeListener animationNumListener =
            new onGameStickersHasAnimationNumChangeListener() {
                @Override
                public void onAnimationNumChanged(HashSet<String> newIds) {
                    animatedIds = newIds;
                }
            };

    //当前用户ID
    public final String currentUserId;

    //消息面板是否为只读
    public boolean isReadOnly;

    /**
     * Read once in the constructor; a later language change does not reach this adapter instance.
     */
    public final int languageType;

    public String ownAvatar;

    public String ownName;

    public String chatName;

    public String chatAvatar;

    public boolean showName;

    /**
     * Loaded from SpManager in the constructor and passed unchanged to every handler.
     */
    public GroupActiveConfigurationApi.Result activeConfig;

    /**
     * -1 means no highlight is pending; onBindViewHolder consumes the value the first time that
     * position binds.
     */
    public int pendingAnimPosition = -1;

    @Override
    public int getItemCount() {
        return messages != null ? messages.size() : 0;
    }

    public void setActionCallback(BaseMessageHolder.OnMsgActionCallback actionCallback) {
        this.actionCallback = actionCallback;
    }

    //是否显示用户头像
    public boolean showAvatar;

    public void setShowAvatar(boolean showAvatar) {
        this.showAvatar = showAvatar;
    }

    public final boolean isGroupChat;

    /**
     * Null until animationNumListener first fires; removeAnimatedId tolerates that.
     */
    public HashSet<String> animatedIds;

    public BaseMessageHolder.OnMsgUnReadCounter unReadCounter;

    public void setUnReadCounter(BaseMessageHolder.OnMsgUnReadCounter unReadCounter) {
        this.unReadCounter = unReadCounter;
    }

    /**
     * Only messages with both a client sequence and a server id are counted. The counter is called
     * without a null check, so setUnReadCounter must run before any such message is bound. This
     * runs on every bind, rebinds included.
     */
    public void reportUnRead(MessageModel message) {
        if (!TextUtils.isEmpty(message.getClientSeq()) && !TextUtils.isEmpty(message.getsMsgId())) {
            unReadCounter.onUnReadCount(message);
        }
    }

    //------------------------------------------------------
    //multi select
    //------------------------------------------------------

    public OnMultiSelectCountChangeListener multiSelectCountListener;

    /**
     * Turned on only by selectSingleMessage and off only by exitMultiSelect. Handlers receive it
     * at bind time, and URL taps are ignored while it is set.
     */
    public boolean multiSelectMode;

    public boolean isMultiSelectMode() {
        return multiSelectMode;
    }

    /**
     * The same list instance is passed to every handler, so changes made here are visible to them
     * without copying.
     */
    public final List<MessageModel> selectedMessages = new ArrayList<>();

    public void setOnMultiSelectCountChangeListener(OnMultiSelectCountChangeListener listener) {
        this.multiSelectCountListener = listener;
    }

    @Override
    public boolean onSelectChange(boolean select, int position) {
        MessageModel data = getMessageSynchronized(position);
        if (select) {
            if (selectedMessages.size() >= 100) {
                ToastUtil.showToast(StringUtils.getString(R.string.chat_select_max_msg));
                return false;
            }
            selectedMessages.add(data);
        } else {
            selectedMessages.remove(data);
        }
        if (multiSelectCountListener != null) {
            multiSelectCountListener.onSelectCountChanged(selectedMessages.size());
        }
        return true;
    }

    public List<MessageModel> getSelectedMessages() {
        return selectedMessages;
    }

    /**
     * Empties the selection and reports zero, but neither redraws rows nor leaves multi-select
     * mode.
     */
    public void clearSelection() {
        getSelectedMessages().clear();
        if (multiSelectCountListener != null) {
            multiSelectCountListener.onSelectCountChanged(0);
        }
    }

    /**
     * Suppressed during multi-select so that tapping a link in a selectable row does not open it.
     * Otherwise the URL goes to actionCallback when one is set.
     */
    public final MessageExtUtils.OnUrlMsgSpanClickListener urlSpanClickListener =
            new MessageExtUtils.OnUrlMsgSpanClickListener() {
                @Override
                public void onUrlSpanClick(String url) {
                    if (multiSelectMode) return;
                    if (actionCallback != null)
                        actionCallback.onAction(0, -1, 6, false, url);
                }
            };

    /**
     * Fades the background from alpha 0 to 1 in 300 ms and repeats five times in reverse. That
     * makes six passes, about 1.8 s in total, ending at alpha 0; the end listener pins alpha at 0
     * so the background stays hidden afterwards.
     */
    public final void blinkView(View bgItemView) {
        if (bgItemView == null) return;
        ObjectAnimator animator = ObjectAnimator.ofFloat(bgItemView, "alpha", 0f, 1f);
        animator.setDuration(300);
        animator.setRepeatCount(5);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(@NonNull Animator animation, boolean isReverse) {
                super.onAnimationEnd(animation, isReverse);
                bgItemView.setAlpha(0f);
            }
        });
    }

    /**
     * Does not notify the adapter; the blink happens only when the row at that position is next
     * bound.
     */
    public void setHighlightPosition(int position) {
        this.pendingAnimPosition = position;
    }

    public void setReadOnly(boolean readOnly) {
        isReadOnly = readOnly;
    }

    public void setShowName(boolean showName) {
        this.showName = showName;
    }

    /**
     * Read-only is forced when the stored speak permission is the string "false", and setReadOnly
     * can still change it later. The language type and the active config are also captured here.
     */
    public ChatListExtAdapter(List<MessageModel> messages, String currentUserId, boolean isGroupChat) {
        this.messages = messages;
        this.currentUserId = currentUserId;
        this.isGroupChat = isGroupChat;
        languageType = MultiLanguageUtil.getInstance().getLanguageType();
        String speakPermission = SpManager.getInstance().getSpeakPermission();
        if (speakPermission.equals("false")) this.isReadOnly = true;
        activeConfig = SpManager.getInstance().getGroupActiveConfig();
    }

    public List<MessageModel> getData() {
        return messages;
    }

    public MessageModel getMessageAt(int index) {
        if (index >= 0 && index < messages.size()) {
            return messages.get(index);
        }
        return null;
    }

    /**
     * Returns null for an empty list or an out-of-range position instead of throwing. It locks on
     * the same monitor that resetMessages holds.
     */
    public MessageModel getMessageSynchronized(int position) {
        synchronized (this) {
            if (messages == null || messages.isEmpty()) return null;
            if (position < 0 || position > messages.size() - 1) return null;
            return messages.get(position);
        }
    }

    /**
     * The list is cleared and refilled in place under the adapter's monitor, the same monitor
     * getMessageSynchronized uses; the notify call runs outside the lock.
     */
    public void resetMessages(List<MessageModel> newMessages) {
        synchronized (this) {
            messages.clear();
            messages.addAll(newMessages);
        }
        notifyDataSetChanged();
    }

    /**
     * Null is ignored. The insert index is taken before adding, so it is the new last position.
     */
    public void appendMessage(MessageModel message) {
        if (message == null) return;
        int pos = messages.size();
        messages.add(message);
        notifyItemInserted(pos);
    }

    public void clear() {
        messages.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BaseMessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Holders get their callbacks only here, so a callback set after some holders exist
        // reaches only holders created later.
        BaseMessageHolder viewHolder = MessageTypeExtUtils.createViewHolder(parent, viewType);

        viewHolder.setText(currentUserId);

        // The sender side is recovered from the view type built in getItemViewType.
        viewHolder.setSelf(ViewTypeConvert.isFromMe(viewType));

        viewHolder.setActionCallback(actionCallback);

        viewHolder.setLongClickCallback(longClickCallback);

        viewHolder.setUnReadCounter(unReadCounter);

        return viewHolder;
    }

    @Override
    public int getItemViewType(int adapterPosition) {
        // An empty list, an out-of-range position or a null entry each yield -1.
        if (messages == null || messages.isEmpty()) return -1;
        if (adapterPosition >= messages.size() || adapterPosition < 0) return -1;
        final MessageModel message = messages.get(adapterPosition);
        if (message == null) return -1;
        int msgType = message.getMessageType();
        // quoted messages use their own view type
        if (!TextUtils.isEmpty(message.getQuoteID()) && !"null".equals(message.getQuoteID().toLowerCase())) {
            msgType = 500;
        }
        return ViewTypeConvert.toViewType(message.isMeSend() ? 1 : 0, msgType);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseMessageHolder holder, int position) {

        if (messages == null || position >= messages.size() || position < 0) return;
        holder.setOnItemSelectChangeListener(this);
        // The message type is decoded from the view type rather than read from the message, so
        // quoted messages get the type-500 handler.
        int messageType = ViewTypeConvert.toMessageType(getItemViewType(position));
        // The previous message is passed along as context; it is null for the first row.
        MessageModel previous = (position - 1) >= 0 ? messages.get(position - 1) : null;
        MessageModel current = messages.get(position);
        if (current == null) return;
        reportUnRead(current);
        MessageHandlerUtils.getHandler(messageType, false)
                .setHolder(holder)
                .setMessage(current)
                .setPreviousMessage(previous)
                .setOwnAvatar(ownAvatar)
                .setOwnName(ownName)
                .setChatAvatar(chatAvatar)
                .setChatName(chatName)
                .setShowAvatar(showAvatar)
                .setReadOnly(isReadOnly)
                .setGroupChat(isGroupChat)
                .setLanguageType(languageType)
                .setUrlSpanClickListener(urlSpanClickListener)
                .setFriendApplyCallback(friendApplyCallback)
                .setCurrentUserId(currentUserId)
                .setMultiSelectMode(multiSelectMode)
                .setPreviewMode(false)
                .setSelectedMessages(selectedMessages)
                .setGameMsgListener(gameMsgListener)
                .setAnimationNumListener(animationNumListener)
                .setAnimatedIds(animatedIds)
                .setActiveConfig(activeConfig)
                .setShowName(showName)
                .handle();
        // Blinks once and clears the request, so rebinding the same row does not blink again.
        if (pendingAnimPosition != -1 && pendingAnimPosition == position) {
            blinkView(holder.getBgItemView());
            pendingAnimPosition = -1;
        }
    }

    public void setFriendApplyCallback(BaseMessageHolder.OnSendFriendApplyCallback friendApplyCallback) {
        this.friendApplyCallback = friendApplyCallback;
    }

    public void setOwnAvatar(String ownAvatar) {
        this.ownAvatar = ownAvatar;
    }

    public void setOwnName(String ownName) {
        this.ownName = ownName;
    }

    public String getOwnName() {
        return ownName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public String getChatName() {
        return chatName;
    }

    public void setChatAvatar(String chatAvatar) {
        this.chatAvatar = chatAvatar;
    }

    /**
     * Matches by client sequence from the newest end and replaces only that last match; if nothing
     * matches, nothing happens. Every stored message must have a non-null client sequence because
     * it is dereferenced without a check, and the same holds for the other update loops below.
     */
    public void replaceMessage(MessageModel message) {
        for (int i = getItemCount() - 1; i >= 0; i--) {
            if (messages.get(i).getClientSeq().equals(message.getClientSeq())) {
                messages.set(i, message);
                notifyItemChanged(i);
                break;
            }
        }
    }

    public MessageModel getFirstMessage() {
        return messages.isEmpty() ? null : messages.get(0);
    }

    /**
     * Group messages take the given counts, while one-to-one messages are always stored as 1 of 1.
     * Example: a private message reported with readCount 0 and totalCount 5 becomes 1/1 and is
     * marked read.
     */
    public void updateSendStatus(String clientSeq, long readCount, long totalCount) {
        for (int i = getItemCount() - 1; i >= 0; i--) {
            if (messages.get(i).getClientSeq().equals(clientSeq)) {
                MessageModel existing = messages.get(i);
                if (existing.isGroup()) {
                    existing.setSendTotalCount(totalCount);
                    existing.setSendReadCount(readCount);
                } else {
                    existing.setSendTotalCount(1);
                    existing.setSendReadCount(1);
                }
                existing.setRead(true);
                messages.set(i, existing);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * indexOf relies on MessageModel equality; -1 means the message was not found or the list is
     * empty.
     */
    public int getMessagePosition(MessageModel msg) {
        return (messages == null || messages.isEmpty()) ? -1 : messages.indexOf(msg);
    }

    public void notifyMessageChanged(MessageModel msg) {
        if (messages.isEmpty()) return;
        int position = messages.indexOf(msg);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    /**
     * selectedMessages is left intact; clearSelection is what empties it.
     */
    public void exitMultiSelect() {
        multiSelectMode = false;
        notifyDataSetChanged();
    }

    /**
     * Selects every message from startPosition to the end, skipping the listed message types. The
     * cap is checked before each message, so selection stops at 100. Example: starting at position
     * 10 with 150 eligible messages after it, 100 are selected and a toast shows. This method does
     * not switch multiSelectMode on.
     */
    public void selectMessagesFrom(int startPosition) {
        clearSelection();
        for (int i = startPosition; i < getItemCount(); i++) {
            MessageModel msg = getMessageSynchronized(i);
            if (selectedMessages.size() >= 100) {
                ToastUtil.showToast(StringUtils.getString(R.string.chat_select_max_msg));
                break;
            }
            if (msg.getMessageType() == 19
                    || msg.getMessageType() == -1
                    || msg.getMessageType() == 6
                    || msg.getMessageType() == 8
                    || msg.getMessageType() == 9
                    || msg.getMessageType() == 15
                    || msg.getMessageType() == 20
                    || msg.getMessageType() == 16
                    || msg.getMessageType() == 21
                    || msg.getMessageType() == 100
                    || msg.getMessageType() == 18) {
                continue;
            }
            selectedMessages.add(msg);
        }
        notifyDataSetChanged();
        if (multiSelectCountListener != null) {
            multiSelectCountListener.onSelectCountChanged(selectedMessages.size());
        }
    }

    /**
     * Enters multi-select with only the message at this position and reports a count of 1; all
     * rows are redrawn so they show the mode.
     */
    public void selectSingleMessage(int position) {
        multiSelectMode = true;
        selectedMessages.clear();
        MessageModel item = getMessageSynchronized(position);
        selectedMessages.add(item);
        notifyDataSetChanged();
        if (multiSelectCountListener != null) {
            multiSelectCountListener.onSelectCountChanged(1);
        }
    }

    /**
     * Only the type payload is copied into the stored object, so its status and other fields are
     * kept.
     */
    public void refreshMessage(MessageModel messageModel) {
        for (int i = getItemCount() - 1; i >= 0; i--) {
            if (messages.get(i).getClientSeq().equals(messageModel.getClientSeq())) {
                MessageModel existing = messages.get(i);
                existing.setMessageTypeBaseModel(messageModel.getMessageTypeBaseModel());
                messages.set(i, existing);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * The server id is replaced only by a non-empty one, so a status update without an id keeps
     * the known id. Status, translate status and payload are always overwritten.
     */
    public void updateMessageStatus(MessageModel message, int msgStatus, int translateStatus) {
        for (int i = getItemCount() - 1; i >= 0; i--) {
            if (messages.get(i).getClientSeq().equals(message.getClientSeq())) {
                MessageModel existing = messages.get(i);
                existing.setMsgStatus(msgStatus);
                existing.setTranslateStatus(translateStatus);
                if (!TextUtils.isEmpty(message.getsMsgId())) {
                    existing.setsMsgId(message.getsMsgId());
                }
                existing.setMessageTypeBaseModel(message.getMessageTypeBaseModel());
                messages.set(i, existing);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * @return true if the message was appended, false if an existing one was replaced
     */
    public boolean addMessage(MessageModel incoming) {
        boolean isUpdate = false;
        // A client-sequence match, searched newest first, replaces the whole stored object;
        // otherwise the message is appended at the end.
        for (int i = getItemCount() - 1; i >= 0; i--) {
            if (messages.get(i).getClientSeq().equals(incoming.getClientSeq())) {
                messages.set(i, incoming);
                notifyItemChanged(i);
                isUpdate = true;
                break;
            }
        }
        if (!isUpdate) {
            int pos = messages.size();
            messages.add(incoming);
            notifyItemInserted(pos);
        }
        return !isUpdate;
    }

    public OnGameMsgListener gameMsgListener;

    public interface OnGameMsgListener {
        void onGameMsg(String content, MessageModel messageModel);
    }

    public void setOnGameMsgListener(OnGameMsgListener gameMsgListener) {
        this.gameMsgListener = gameMsgListener;
    }

    public interface onGameStickersHasAnimationNumChangeListener {
        void onAnimationNumChanged(HashSet<String> newIds);
    }

    public void setLongClickCallback(BaseMessageHolder.OnLongClickCallback longClickCallback) {
        this.longClickCallback = longClickCallback;
    }

    /**
     * Does nothing until animatedIds has been set by the animation listener.
     */
    public void removeAnimatedId(String clientSeq) {
        if (animatedIds != null) {
            animatedIds.remove(clientSeq);
        }
    }

    /**
     * Drops the game listener so it is no longer passed to handlers, and deactivates the shared
     * MessageHandlerUtils state.
     */
    public void releaseResources() {
        gameMsgListener = null;
        MessageHandlerUtils.setActive(false);
    }

    public interface OnMultiSelectCountChangeListener {

        void onSelectCountChanged(int count);
    }
}
