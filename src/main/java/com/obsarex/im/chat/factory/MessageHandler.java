package com.obsarex.im.chat.factory;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.StringUtils;
import com.obsarex.base.http.api.GroupActiveConfigurationApi;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.adapter.ChatListExtAdapter;
import com.obsarex.im.chat.utils.MessageExtUtils;
import com.obsarex.im.chat.utils.MessageFileIcons;
import com.obsarex.im.chat.view.emoji.EmojiInputFilter;
import com.obsarex.im.chat.viewholder.BaseMessageHolder;
import com.obsarex.im.chat.viewholder.MessageRowHolder;
import com.obsarex.jimsdk.jetim.model.MessageModel;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgBaseContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgFileContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgGameStickersContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgImageContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgStickersContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgTextContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgVideoContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgVoiceContent;
import com.obsarex.jimsdk.jetim.utils.OIMMsgBeanConverterUtils;
import com.owen.im.OIM;
import com.owen.im.internal.connect.db.model.MsgBean;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

/**
 * Binds one message into its row (setters, then handle()): the row frame here, the content in the
 * subclass of the message kind.
 */
public abstract class MessageHandler {

    /** The kind's content layout inside item_message; 0 for a centred notice row. */
    public final int contentLayout;
    /** The type content clicks report: the message type, 500 for a quote. */
    final int type;
    MessageRowHolder holder;
    MessageModel message;
    private MessageModel previous;
    private String ownAvatar, ownName, chatAvatar, chatName;
    private boolean groupChat, multiSelect, previewMode, showName;
    private List<MessageModel> selected;
    private GroupActiveConfigurationApi.Result activeConfig;
    MessageExtUtils.OnUrlMsgSpanClickListener urlListener;
    ChatListExtAdapter.OnGameMsgListener gameMsgListener;
    ChatListExtAdapter.onGameStickersHasAnimationNumChangeListener animationNumListener;
    HashSet<String> animatedIds;

    MessageHandler(int type, int contentLayout) {
        this.type = type;
        this.contentLayout = contentLayout;
    }

    public MessageHandler setHolder(BaseMessageHolder holder) {
        this.holder = (MessageRowHolder) holder;
        return this;
    }

    public MessageHandler setMessage(MessageModel message) {
        this.message = message;
        return this;
    }

    /** The row above (null for the first): the time header shows against it. */
    public MessageHandler setPreviousMessage(MessageModel previous) {
        this.previous = previous;
        return this;
    }

    /** The current user's avatar. */
    public MessageHandler setOwnAvatar(String ownAvatar) {
        this.ownAvatar = ownAvatar;
        return this;
    }

    /** The current user's nickname. */
    public MessageHandler setOwnName(String ownName) {
        this.ownName = ownName;
        return this;
    }

    /** The chat's avatar. */
    public MessageHandler setChatAvatar(String chatAvatar) {
        this.chatAvatar = chatAvatar;
        return this;
    }

    /** The chat's name. */
    public MessageHandler setChatName(String chatName) {
        this.chatName = chatName;
        return this;
    }

    /** Not read: rows always show avatars. */
    public MessageHandler setShowAvatar(boolean showAvatar) {
        return this;
    }

    /** Not read: a read-only chat's rows act as any. */
    public MessageHandler setReadOnly(boolean readOnly) {
        return this;
    }

    public MessageHandler setGroupChat(boolean groupChat) {
        this.groupChat = groupChat;
        return this;
    }

    /** Not read: times follow the device locale. */
    public MessageHandler setLanguageType(int languageType) {
        return this;
    }

    public MessageHandler setUrlSpanClickListener(MessageExtUtils.OnUrlMsgSpanClickListener urlListener) {
        this.urlListener = urlListener;
        return this;
    }

    /** Not read: no row offers a friend request. */
    public MessageHandler setFriendApplyCallback(BaseMessageHolder.OnSendFriendApplyCallback callback) {
        return this;
    }

    /** Not read: isMeSend tells the direction. */
    public MessageHandler setCurrentUserId(String currentUserId) {
        return this;
    }

    public MessageHandler setMultiSelectMode(boolean multiSelect) {
        this.multiSelect = multiSelect;
        return this;
    }

    /** A preview row runs no content action. */
    public MessageHandler setPreviewMode(boolean previewMode) {
        this.previewMode = previewMode;
        return this;
    }

    public MessageHandler setSelectedMessages(List<MessageModel> selected) {
        this.selected = selected;
        return this;
    }

    /** Told when a game sticker's roll starts (null after release). */
    public MessageHandler setGameMsgListener(ChatListExtAdapter.OnGameMsgListener gameMsgListener) {
        this.gameMsgListener = gameMsgListener;
        return this;
    }

    public MessageHandler setAnimationNumListener(ChatListExtAdapter.onGameStickersHasAnimationNumChangeListener listener) {
        this.animationNumListener = listener;
        return this;
    }

    /** clientSeqs of game stickers already rolled here (or null). */
    public MessageHandler setAnimatedIds(HashSet<String> animatedIds) {
        this.animatedIds = animatedIds;
        return this;
    }

    public MessageHandler setActiveConfig(GroupActiveConfigurationApi.Result activeConfig) {
        this.activeConfig = activeConfig;
        return this;
    }

    /** Names show on every row, not only on other members' rows in a group. */
    public MessageHandler setShowName(boolean showName) {
        this.showName = showName;
        return this;
    }

    /** Binds the message into the row. */
    public void handle() {
        boolean me = message.isMeSend();
        String name = me ? ownName : groupChat ? message.getSenderNickName() : chatName;
        if (holder.row != null) {
            // My rows: content to the right, avatar after it.
            holder.column.setGravity(me ? Gravity.END : Gravity.START);
            holder.row.removeView(holder.avatarView);
            holder.row.addView(holder.avatarView, me ? holder.row.getChildCount() : 1);
            // Group members' avatars are unknown here: the default one.
            holder.loadAvatar(me ? ownAvatar : groupChat ? null : chatAvatar);
            holder.setNameText(showName || (groupChat && !me), name);
            holder.roleView.setVisibility(View.GONE);
            if (groupChat) holder.bindRoleLabel(message.getGroupMemberRole(), message.getActivityScore(), activeConfig != null, activeConfig);
            holder.setSecondTimeText(message.getMsgTime());
            holder.bindStatus(message, !me);
            holder.bindClickListeners(holder.getBindingAdapterPosition());
        }
        holder.setTimeText(message.getMsgTime());
        holder.setTimeVisible(previous == null || Math.abs(message.getMsgTime() - previous.getMsgTime()) > 5 * 60 * 1000L);
        holder.bindItemClick();
        holder.setSelectionMode(multiSelect);
        holder.setChecked(multiSelect && selected != null && selected.contains(message));
        holder.setDisableActions(previewMode);
        bindContent(me, name);
        holder.bindContentClick(holder.content, type);
        holder.bindLongClick(holder.content, type);
    }

    /** Fills the kind's content; name is the sender's shown name. */
    abstract void bindContent(boolean me, String name);

    <T extends View> T find(int id) {
        return holder.itemView.findViewById(id);
    }

    /** The local file when it exists here, otherwise the full remote address. */
    static String source(String localPath, String url) {
        return !TextUtils.isEmpty(localPath) && new File(localPath).exists() ? localPath : MessageExtUtils.formatUrl(url);
    }

    /** Text (types 0, 10) with web addresses as tap targets and the translation line. */
    static class TextHandler extends MessageHandler {

        TextHandler(int type) {
            super(type, R.layout.item_message_text);
        }

        void bindContent(boolean me, String name) {
            MsgTextContent content = (MsgTextContent) message.getMessageTypeBaseModel();
            String text = content == null || content.getText() == null ? "" : content.getText();
            SpannableString spannable = new SpannableString(text);
            Matcher matcher = Patterns.WEB_URL.matcher(text);
            while (matcher.find()) {
                String url = matcher.group();
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        if (urlListener != null) urlListener.onUrlSpanClick(url);
                    }
                }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            TextView textView = find(R.id.item_message_text_content_tv);
            // Emoji codes show as their images, as in the input.
            CharSequence emoji = new EmojiInputFilter(textView.getContext(), 18f).filter(spannable, 0, text.length(), null, 0, 0);
            textView.setText(emoji != null ? emoji : spannable);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            // 1 translating, 2 translated, 4 failed; what shows is recorded for the long-press menu.
            int status = message.getTranslateStatus();
            boolean shown = content != null && status != 0 && status != -1;
            String translation = !shown ? null : status == 4 ? StringUtils.getString(R.string.chat_translate_failed)
                    : me ? content.getSendTranslation() : content.getReceiveTranslation();
            TextView translateView = find(R.id.tv_translate);
            translateView.setVisibility(shown ? View.VISIBLE : View.GONE);
            translateView.setText(TextUtils.isEmpty(translation) ? "…" : translation);
            message.setRealShowTranslateStatus(shown ? status : 0);
        }
    }

    /** Reply (view type 500): the quoted message, found locally by server id, above the reply. */
    static class QuoteHandler extends TextHandler {

        QuoteHandler() {
            super(500);
        }

        void bindContent(boolean me, String name) {
            super.bindContent(me, name);
            MsgBean quoted = OIM.getInstance().getMessageManager().getMessageBySMsgId(message.getChatId(), message.getQuoteID());
            TextView quoteView = find(R.id.tv_quote);
            quoteView.setVisibility(quoted == null ? View.GONE : View.VISIBLE);
            if (quoted != null) {
                quoteView.setText(MessageExtUtils.getQuoteText(OIMMsgBeanConverterUtils.toMessageModel(quoted), true));
            }
            holder.bindReplyClick(quoteView);
        }
    }

    /** Image (1) and video (2, with its duration over the cover). */
    static class MediaHandler extends MessageHandler {

        MediaHandler(int type) {
            super(type, R.layout.item_message_media);
        }

        void bindContent(boolean me, String name) {
            MsgBaseContent content = message.getMessageTypeBaseModel();
            TextView info = find(R.id.tv_media_info);
            ImageView image = find(R.id.iv_image);
            info.setVisibility(content instanceof MsgVideoContent ? View.VISIBLE : View.GONE);
            if (content instanceof MsgVideoContent) {
                MsgVideoContent video = (MsgVideoContent) content;
                info.setText(String.format(Locale.ROOT, "▶ %d:%02d", video.getDuration() / 60, video.getDuration() % 60));
                String cover = video.getCoverUrl() != null ? source(video.getCoverLocalPath(), video.getCoverUrl())
                        : source(video.getLocalPath(), video.getMediaUrl());
                holder.loadBubbleImage(cover, image, holder.content, video.getWidth(), video.getHeight(), me);
            } else {
                MsgImageContent picture = (MsgImageContent) content;
                holder.loadBubbleImage(source(picture.getLocalPath(), picture.getMediaUrl()), image, holder.content,
                        picture.getWidth(), picture.getHeight(), me);
            }
        }
    }

    /** Voice (4): play state and seconds, a dot while a received clip is not listened to. */
    static class VoiceHandler extends MessageHandler {

        VoiceHandler() {
            super(4, R.layout.item_message_text);
        }

        void bindContent(boolean me, String name) {
            MsgVoiceContent voice = (MsgVoiceContent) message.getMessageTypeBaseModel();
            ((TextView) find(R.id.item_message_text_content_tv)).setText((voice.isPlaying() ? "■ " : "▶ ")
                    + voice.getDuration() + "\"" + (!me && !voice.isListened() ? " ●" : ""));
        }
    }

    /** File (5): the icon of its kind, name, label and size. */
    static class FileHandler extends MessageHandler {

        FileHandler() {
            super(5, R.layout.item_message_text);
        }

        void bindContent(boolean me, String name) {
            MsgFileContent file = (MsgFileContent) message.getMessageTypeBaseModel();
            TextView textView = find(R.id.item_message_text_content_tv);
            textView.setCompoundDrawablesWithIntrinsicBounds(MessageFileIcons.getIconRes(file.getFileName()), 0, 0, 0);
            textView.setText(file.getFileName() + "\n" + MessageFileIcons.getExtensionLabel(file.getFileName())
                    + " · " + ConvertUtils.byte2FitMemorySize(file.getFileSize()));
        }
    }

    /** Sticker (12): the picture at its own proportions, no bubble. */
    static class StickerHandler extends MessageHandler {

        StickerHandler() {
            super(12, R.layout.item_message_media);
        }

        void bindContent(boolean me, String name) {
            MsgStickersContent sticker = (MsgStickersContent) message.getMessageTypeBaseModel();
            holder.loadMaskImage(source(sticker.getLocalPath(), sticker.getUrl()), find(R.id.iv_image), holder.content,
                    sticker.getWidth(), sticker.getHeight(), me);
        }
    }

    /** Game sticker (21): an unplayed result rolls once in this list, then shows. */
    static class GameHandler extends MessageHandler {

        GameHandler() {
            super(21, R.layout.item_message_text);
        }

        void bindContent(boolean me, String name) {
            MsgGameStickersContent game = (MsgGameStickersContent) message.getMessageTypeBaseModel();
            String result = (game.getGameType() == 1 ? "✊✌✋ " : "🎲 ") + game.getResult();
            String id = message.getClientSeq();
            boolean roll = !"1".equals(game.getPlayState()) && (animatedIds == null || !animatedIds.contains(id));
            TextView textView = find(R.id.item_message_text_content_tv);
            textView.setText(roll ? "🎲 …" : result);
            textView.setTag(id);
            if (!roll) return;
            HashSet<String> ids = animatedIds == null ? new HashSet<>() : new HashSet<>(animatedIds);
            ids.add(id);
            animationNumListener.onAnimationNumChanged(ids);
            if (gameMsgListener != null) gameMsgListener.onGameMsg(id, message);
            // Shown when the roll ends, unless the row shows another message by then.
            MessageHandlerUtils.post(() -> {
                if (id.equals(textView.getTag())) textView.setText(result);
            }, 3000);
        }
    }

    /** Centred notice: recall (8), system (100) and any kind without a row of its own. */
    static class NoticeHandler extends MessageHandler {

        NoticeHandler(int type) {
            super(type, 0);
        }

        void bindContent(boolean me, String name) {
            MsgBaseContent content = message.getMessageTypeBaseModel();
            String text = type == 8 ? (me ? StringUtils.getString(R.string.list_recall_self)
                    : StringUtils.getString(R.string.list_recall_other, name))
                    : content == null ? "" : content.getDisplayText();
            ((TextView) holder.content).setText(TextUtils.isEmpty(text) ? StringUtils.getString(R.string.list_unsupported) : text);
        }
    }
}
