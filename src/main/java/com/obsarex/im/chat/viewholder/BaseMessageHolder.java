/*
 * Base RecyclerView holder for chat message rows: it holds the views most message layouts share
 * and the callbacks that receive their taps. The constructor only looks up bg_item and checkBox.
 * The other view fields are not assigned here, so most methods return early when the view they
 * need is missing. Each tap handler checks whether checkBox is visible. If it is, the row is in
 * selection mode and the tap toggles the check through toggleCheck(). Otherwise most handlers pass
 * the tap, with the adapter position, to OnMsgActionCallback or OnLongClickCallback.
 */
package com.obsarex.im.chat.viewholder;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.obsarex.base.http.api.GroupActiveConfigurationApi;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.utils.MessageExtUtils;
import com.obsarex.im.chat.utils.TimeFormatUtil;
import com.obsarex.jimsdk.imageloader.ImageLoader;
import com.obsarex.jimsdk.jetim.model.MessageModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 消息item基類
 */
public class BaseMessageHolder extends RecyclerView.ViewHolder {
    // 時間文本
    public TextView timeView;
    // 名稱文本
    public TextView nameView;
    /**
     * Role badge filled by bindRoleLabel. bindRoleClick attaches its tap handler only when this
     * field is set.
     */
    public TextView roleView;
    // 時間文本
    public TextView secondTimeView;
    // 當前發送的消息的狀態ImageView
    public ImageView statusIcon;
    // 頭像
    public CircleImageView avatarView;
    // 副標題文本
    public TextView subtitleView;

    // item main view。
    public View bgItemView;

    /**
     * Its visibility is the selection-mode switch that every tap handler checks. setSelectionMode
     * shows or hides it.
     */
    public CheckBox checkBox;

    public String text;
    /**
     * Marks the row as the current user's own message. bindStatus uses it to choose the read ring
     * and icon, and bindRoleLabel uses it to decide whether to hide the badge.
     */
    public boolean isSelf;
    public boolean selectable;

    /**
     * getDimension returns pixels for the current display, read once per holder from the
     * application resources.
     */
    public final float maxWidth = Utils.getApp().getApplicationContext().getResources().getDimension(R.dimen.dp_180);
    public final float minWidth = Utils.getApp().getApplicationContext().getResources().getDimension(R.dimen.dp_85);

    public OnLongClickCallback longClickCallback;

    public OnMsgActionCallback actionCallback;

    public OnItemSelectChangeListener selectChangeListener;

    public OnMsgUnReadCounter unReadCounter;

    /**
     * Comes from the constructor's isGroup argument, which must not be null because it is unboxed
     * into this boolean.
     */
    public boolean hideRoleWhenNotSelf;

    /**
     * Only onContentClicked reads this. Other taps still reach actionCallback when it is true.
     */
    public boolean actionsDisabled;


    public BaseMessageHolder(@NonNull View itemView, Boolean isGroup) {
        super(itemView);
        bgItemView = itemView.findViewById(R.id.bg_item);
        checkBox = itemView.findViewById(R.id.checkBox);
        // bg_item is the selection highlight: alpha 0 hides it and alpha 1 marks the row as
        // checked.
        if (bgItemView != null) bgItemView.setAlpha(0f);
        hideRoleWhenNotSelf = isGroup;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * 綁定 item 全局點擊
     */
    public void bindItemClick() {
        // A tap on the whole row only toggles selection, and outside selection mode it does
        // nothing.
        ClickUtils.applySingleDebouncing(itemView, v -> {
            onItemClicked(v);
        });
    }

    /**
     * 綁定 內容長按點擊
     */
    public void bindLongClick(View view, int type) {
        // Long clicks are not debounced. The handler's boolean decides whether the press is
        // consumed.
        view.setOnLongClickListener(v -> {
            return onContentLongClicked(type, view, v);
        });
    }

    /**
     * 綁定 內容點擊
     */
    public void bindContentClick(View view, int type) {
        ClickUtils.applySingleDebouncing(view, v -> {
            onContentClicked(type, v);
        });
    }

    /**
     * 綁定 role (show) 點擊
     */
    public final void bindRoleClick() {
        if (roleView == null) return;
        ClickUtils.applySingleDebouncing(roleView, v -> {
            onRoleClicked(v);
        });
    }

    /**
     * 綁定 頭像點擊
     */
    public void bindAvatarClick() {
        if (avatarView == null) return;
        ClickUtils.applySingleDebouncing(avatarView, v -> {
            onAvatarClicked(v);
        });
    }

    /**
     * Binds the avatar tap, the avatar long press and the role tap. The content, reply and
     * action-eight taps need a view and are bound through their own methods.
     */
    public void bindClickListeners(int position) {
        bindAvatarClick();
        bindAvatarLongClick();
        bindRoleClick();
    }

    /**
     * 綁定 回復點擊
     */
    public void bindReplyClick(View view) {
        ClickUtils.applySingleDebouncing(view, v -> {
            onReplyClicked(v);
        });
    }

    /**
     * 綁定 類型8的操作點擊
     */
    public void bindActionEightClick(View view) {
        ClickUtils.applySingleDebouncing(view, v -> {
            onActionEightClicked(v);
        });
    }

    /**
     * 綁定 頭像長按點擊
     */
    public void bindAvatarLongClick() {
        if (avatarView == null) return;
        avatarView.setOnLongClickListener(v -> {
            return onAvatarLongClicked(v);
        });
    }

    /**
     * 設置頭像
     *
     * @param userAvatarUrl 頭像地址
     */

    public void loadAvatar(String userAvatarUrl) {
        if (avatarView == null) return;
        // Clearing first stops a recycled holder from showing the previous row's avatar while the
        // new one loads, and it leaves a hidden avatar empty.
        avatarView.setImageBitmap(null);
        if (avatarView.getVisibility() == View.VISIBLE) {
            ImageLoader.getInstance().load(userAvatarUrl).placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar)
                    .into(avatarView);
        }
    }

    public void setAvatarImage(int resId) {
        if (avatarView == null) return;
        if (avatarView.getVisibility() == View.VISIBLE) this.avatarView.setImageResource(resId);
    }

    /**
     * 設置標題, subtitle
     */
    public void setSubtitle(boolean visible, String text) {
        if (subtitleView == null) return;
        // A hidden subtitle uses GONE and takes no space. The text is set only when the subtitle
        // is shown, so older text stays while it is hidden.
        if (visible) {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(text);
        } else {
            subtitleView.setVisibility(View.GONE);
        }
    }

    public void setNameText(boolean visible, String text) {
        if (nameView == null) return;
        if (visible) {
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(text);
        } else {
            nameView.setVisibility(View.GONE);
        }
    }

    /**
     * 設置發送的消息的狀態（成功和失敗）
     */
    public void bindStatus(MessageModel messageModel, boolean isBackground) {
        if (statusIcon == null) return;
        // Status 3 shows the failed icon with a retry tap, 1 and 4 show the sending animation, and
        // any other value shows the read state.
        int status = messageModel.getMsgStatus();
        // Starts hidden so that each branch below sets the visibility itself.
        statusIcon.setVisibility(View.GONE);
        switch (status) {
            case 3:
                statusIcon.clearAnimation();
                statusIcon.setImageResource(R.drawable.ic_message_send_failed);
                statusIcon.setVisibility(View.VISIBLE);
                ClickUtils.applySingleDebouncing(statusIcon, v -> {
                    onRetrySend(messageModel, v);
                });
                break;
            case 1:
            case 4:
                // The animation is loaded only when the icon holds some other drawable, so a
                // rebind does not restart an animation that is already in place.
                if (statusIcon.getDrawable() != null && !(statusIcon.getDrawable() instanceof AnimationDrawable)) {
                    statusIcon.setImageResource(R.drawable.progress_message_sending);
                    // The cast needs progress_message_sending to be an animation-list drawable.
                    AnimationDrawable animationDrawable = (AnimationDrawable) statusIcon.getDrawable();
                    if (animationDrawable.isRunning() == false) {
                        animationDrawable.start();
                    }
                }
                statusIcon.setVisibility(View.VISIBLE);
                ClickUtils.applySingleDebouncing(statusIcon, v -> {
                    onSendingClicked(v);
                });
                break;
            default:
                statusIcon.clearAnimation();
                if (isBackground) {
                    // INVISIBLE keeps the icon's space, so the bubble layout does not shift.
                    statusIcon.setVisibility(View.INVISIBLE);
                } else {
                    if (messageModel.isRead()) {
                        // A partial ring shows how many recipients have read the user's own
                        // message. Example: 2 read of 5 draws the ring, while 5 of 5 shows the
                        // full read check.
                        if (isSelf && messageModel.getSendReadCount() < messageModel.getSendTotalCount()) {
                            statusIcon.setImageBitmap(MessageExtUtils.createReadRingBitmap(itemView.getContext(), messageModel.getSendTotalCount(), messageModel.getSendReadCount()));
                        } else {
                            statusIcon.setImageResource(R.drawable.ic_check_box_checked_read);
                        }
                    } else {
                        statusIcon.setImageResource(isSelf ? R.drawable.ic_check_box_progress : R.drawable.ic_check_box_uncheck);
                    }
                    statusIcon.setVisibility(View.VISIBLE);
                }
                // Outside selection mode this tap has no effect, because onCheckClicked only
                // toggles the check.
                ClickUtils.applySingleDebouncing(statusIcon, v -> {
                    onCheckClicked(v);
                });
                break;
        }
    }

    public void bindRoleLabel(int role, long activityScore, boolean hasChat, GroupActiveConfigurationApi.Result info) {
        if (roleView == null) return;
        // When hideRoleWhenNotSelf is set, badges on other members' messages are hidden before any
        // level lookup.
        if (isSelf == false && hideRoleWhenNotSelf) {
            roleView.setText("");
            roleView.setVisibility(View.GONE);
            return;
        }
        String label = "", text = "";
        if (info != null) {
            List<GroupActiveConfigurationApi.Result.LevelsDTO> levels = info.getLevels();
            // The level is chosen by comparing each entry's score with the activity score. See
            // findLevelIndex for why list order matters.
            int idx = findLevelIndex(levels, activityScore);
            if (idx != -1) {
                label = levels.get(idx).getName();
            }
        }
        // Roles 1 and 2 put the level name in front when hasChat is true, and role 3 hides the
        // badge. Any other role shows only the level name, and hides the badge when hasChat is
        // false. Example: role 2 with hasChat true and no matching level gives a single space
        // before the owner string.
        switch (role) {
            case 1:
                text = (hasChat ? (label + " ") : "") + StringUtils.getString(R.string.contact_group_admin);
                roleView.setText(text);
                roleView.setTextColor(ColorUtils.getColor(R.color.white));
                roleView.setBackgroundResource(R.drawable.bg_item_message_from_role_admin);
                roleView.setVisibility(View.VISIBLE);
                break;
            case 2:
                text = (hasChat ? (label + " ") : "") + StringUtils.getString(R.string.contact_group_master);
                roleView.setText(text);
                roleView.setTextColor(ColorUtils.getColor(R.color.white));
                roleView.setBackgroundResource(R.drawable.bg_item_message_from_role_owner);
                roleView.setVisibility(View.VISIBLE);
                break;
            case 3:
                roleView.setText("");
                roleView.setVisibility(View.GONE);
                break;
            default:
                if (hasChat) {
                    roleView.setText(label);
                    roleView.setTextColor(ColorUtils.getColor(R.color.white));
                    roleView.setBackgroundResource(R.drawable.bg_item_message_from_role_nor);
                    roleView.setVisibility(View.VISIBLE);
                } else {
                    roleView.setText("");
                    roleView.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * 重試發送消息
     */
    public final void onRetrySend(MessageModel messageModel, View view) {
        // A failed message is resent only outside selection mode. In selection mode the tap
        // toggles the check instead.
        if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
            toggleCheck();
        } else {
            if (actionCallback != null) actionCallback.onRetry(messageModel);
        }
    }

    public final void onSendingClicked(View v) {
        if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
            toggleCheck();
        }
    }

    public final void onCheckClicked(View v) {
        if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
            toggleCheck();
        }
    }


    public void setTimeText(long timestamp) {
        if (timeView != null) {
            timeView.setText(TimeFormatUtil.formatListTime(timestamp));
        }
    }

    public void setTimeVisible(boolean visible) {
        // Unlike setTimeText, this has no null check, so timeView must be set before it is called.
        timeView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    public void setSecondTimeText(long timestamp) {
        if (secondTimeView != null) {
            secondTimeView.setText(TimeFormatUtil.formatHourMinute(timestamp));
        }
    }


    public void setSelf(boolean self) {
        isSelf = self;
    }

    public void setAvatarVisible(boolean visible) {
        if (avatarView != null) {
            // INVISIBLE keeps the avatar's space for alignment, while hideAvatar collapses it.
            // loadAvatar and setAvatarImage skip any avatar that is not VISIBLE, so visibility
            // must be set before loading.
            avatarView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void hideAvatar() {
        if (avatarView != null) avatarView.setVisibility(View.GONE);
    }

    public boolean isAvatarVisible() {
        // False when there is no avatar view at all.
        if (avatarView == null) return false;
        return avatarView.getVisibility() == View.VISIBLE;
    }

    public void hideStatusIcon() {
        if (statusIcon == null) return;
        statusIcon.setVisibility(View.INVISIBLE);
    }

    // item main view
    public final void onItemClicked(View itemView) {
        if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
            toggleCheck();
        }
    }

    // content
    public final void onContentClicked(int type, View view) {
        if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
            toggleCheck();
        } else if (!actionsDisabled && actionCallback != null) {
            // Content taps send action 0 with the content type. The avatar, reply, action-eight
            // and role taps below send type -1 with actions 4, 7, 8 and 9.
            actionCallback.onAction(getBindingAdapterPosition(), type, 0, false, null);
        }
    }

    // role (show)
    public final void onRoleClicked(View v) {
        // This early return comes before the selection check, so with no actionCallback a role tap
        // does not toggle the check either.
        if (actionCallback == null) return;
        if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
            toggleCheck();
        } else {
            if (actionCallback != null)
                actionCallback.onAction(getBindingAdapterPosition(), -1, 9, false, null);
        }
    }

    // avatar
    public final void onAvatarClicked(View v) {
        if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
            toggleCheck();
        } else {
            if (actionCallback != null)
                actionCallback.onAction(getBindingAdapterPosition(), -1, 4, false, null);
        }
    }

    // reply
    public final void onReplyClicked(View v) {
        if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
            toggleCheck();
        } else {
            if (actionCallback != null)
                actionCallback.onAction(getBindingAdapterPosition(), -1, 7, false, null);
        }
    }

    // eight
    public final void onActionEightClicked(View v) {
        if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
            toggleCheck();
        } else {
            if (actionCallback != null)
                actionCallback.onAction(getBindingAdapterPosition(), -1, 8, false, null);
        }
    }

    // content
    public final boolean onContentLongClicked(int type, View view, View v) {
        if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
            // Returning false leaves the long press unconsumed in selection mode, so no long-click
            // callback fires.
            return false;
        }
        if (longClickCallback != null) {
            // getBindingAdapterPosition returns RecyclerView.NO_POSITION (-1) while the holder has
            // no current adapter position, and the callback receives that value as it is.
            int lastPosition = getBindingAdapterPosition();
            longClickCallback.onContentLongClick(type, view, lastPosition, this);
        }
        return true;
    }

    //avatar
    public final boolean onAvatarLongClicked(View v) {
        if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
            return false;
        }
        if (longClickCallback != null) {
            int lastPosition = getBindingAdapterPosition();
            longClickCallback.onAvatarLongClick(avatarView, lastPosition);
        }
        return true;
    }


    /**
     * Flips the check, then lets selectChangeListener veto it. Example: the box is unchecked, the
     * flip checks it, the listener returns false, so the box is set back to unchecked and the
     * highlight stays at 0. Callers check checkBox first, and bg_item must exist when a listener
     * is set. Without a listener the highlight is not updated.
     */
    public final void toggleCheck() {
        checkBox.setChecked(!checkBox.isChecked());
        if (selectChangeListener != null) {
            boolean check = selectChangeListener.onSelectChange(checkBox.isChecked(), getBindingAdapterPosition());
            // A false reply always leaves the box unchecked, whichever way it was flipped.
            if (!check) checkBox.setChecked(check);
            bgItemView.setAlpha(checkBox.isChecked() ? 1f : 0f);
        }
    }

    public void setOnItemSelectChangeListener(OnItemSelectChangeListener listener) {
        this.selectChangeListener = listener;
    }

    public void setSelectionMode(boolean enable) {
        if (checkBox != null) checkBox.setVisibility(enable ? View.VISIBLE : View.GONE);
        // Leaving selection mode clears the highlight but keeps the checkbox's checked state.
        if (bgItemView != null && !enable) bgItemView.setAlpha(0f);
        // The row is clickable only in selection mode.
        itemView.setClickable(enable);
    }

    public void setChecked(boolean checked) {
        if (checkBox != null) checkBox.setChecked(checked);
        if (bgItemView != null) bgItemView.setAlpha(checked ? 1f : 0f);
    }

    public View getBgItemView() {
        return bgItemView;
    }


    public void setLongClickCallback(OnLongClickCallback callback) {
        this.longClickCallback = callback;
    }

    public void setActionCallback(OnMsgActionCallback actionCallback) {
        this.actionCallback = actionCallback;
    }

    public void setUnReadCounter(OnMsgUnReadCounter unReadCounter) {
        this.unReadCounter = unReadCounter;
    }

    public void loadImageWithDefault(String url, ImageView view, boolean circle) {
        // Uses the same error icon as both the placeholder and the failure image.
        ImageLoader.getInstance().load(url, circle)
                .placeholder(R.drawable.error_image_icon)
                .error(R.drawable.error_image_icon)
                .into(view);
    }


    public void loadBubbleImage(String url, ImageView imageView, View bubble, float w, float h, boolean fromSelf) {
        // These four loaders only forward to MessageExtUtils, with the argument order changed to
        // put the view and bubble first.
        MessageExtUtils.loadBubbleImage(imageView, bubble, url, w, h, fromSelf);
    }

    public void loadShapeImage(String url, ImageView imageView, View bubble, float w, float h, boolean fromSelf, float r) {
        MessageExtUtils.loadShapeImage(imageView, bubble, url, w, h, fromSelf, r);
    }

    public void loadStretchImage(String url, ImageView imageView, View bubble, float w, float h, boolean fromSelf, float r) {
        MessageExtUtils.loadStretchImage(imageView, bubble, url, w, h, fromSelf, r);
    }

    public void loadMaskImage(String url, ImageView imageView, View bubble, float w, float h, boolean fromSelf) {
        MessageExtUtils.loadMaskImage(imageView, bubble, url, w, h, fromSelf);
    }

    public String getTranslatedCopyText() {
        // Looks the view up by id on each call and gives an empty string when the row layout lacks
        // it.
        TextView view = itemView.findViewById(R.id.tv_translate);
        return view != null ? view.getText().toString() : "";
    }

    public String getCopyText() {
        TextView view = itemView.findViewById(R.id.item_message_text_content_tv);
        return view != null ? view.getText().toString() : "";
    }

    /**
     * Returns the first entry whose score is at most targetValue, so list order decides the match.
     * Example: values 100, 50, 0 with target 60 give index 1; ascending 0, 50, 100 give index 0. A
     * null or empty list, or no match, gives -1.
     */
    public int findLevelIndex(List<GroupActiveConfigurationApi.Result.LevelsDTO> info, long targetValue) {
        if (info == null) return -1;
        for (int i = 0; i < info.size(); i++) {
            if (info.get(i).getScore() <= targetValue) {
                return i;
            }
        }
        return -1;
    }


    public interface OnItemSelectChangeListener {
        /**
         * True keeps the new check state, and false makes toggleCheck uncheck the box.
         */
        boolean onSelectChange(boolean select, int position);
    }

    public interface OnLongClickCallback {
        void onContentLongClick(int type, View content, int position, BaseMessageHolder holder);

        void onAvatarLongClick(View avatar, int position);
    }


    public interface OnMsgActionCallback {
        /**
         * action is one of the codes sent by the tap handlers above, and type is the content type
         * or -1. The handlers here always pass select as false and value as null.
         */
        void onAction(int position, int type, int action, boolean select, String value);

        void onRetry(MessageModel message);
    }

    public interface OnMsgUnReadCounter {
        void onUnReadCount(MessageModel model);
    }

    public interface OnSendFriendApplyCallback {
        void onApply();
    }

    public void setDisableActions(boolean disable) {
        // Stops content taps from reaching actionCallback, while selection toggling still works.
        this.actionsDisabled = disable;
    }

}
