package com.obsarex.im.chat.utils;

import android.text.TextUtils;

import com.lxj.xpopup.core.BasePopupView;
import com.obsarex.jimsdk.jetim.model.MessageModel;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgTextContent;

import java.util.ArrayList;
import java.util.List;

/** The long-press menu of one message: its facts, the action codes they allow, and the popup. */
public final class MessageMenu {
    private static final MessageMenu INSTANCE = new MessageMenu();

    private MessageModel message;
    private int type;
    private boolean linkAreaEnabled;
    private boolean canRecall;
    private boolean translated;
    private boolean translationCopyable;
    private BasePopupView popup;

    public static MessageMenu getInstance() {
        return INSTANCE;
    }

    /** Starts a menu for a message of the given type (500 = quoted text) and selects it. */
    public MessageMenu init(int viewType, MessageModel model, boolean linkAreaEnabled) {
        type = viewType;
        message = model;
        this.linkAreaEnabled = linkAreaEnabled;
        canRecall = translated = translationCopyable = false;
        return this;
    }

    /** Whether the message may be recalled now (the caller checks sender, status and time). */
    public MessageMenu setCanRecall(int viewType, boolean canRecall) {
        this.canRecall = canRecall;
        return this;
    }

    public MessageMenu setTranslated(boolean translated) {
        this.translated = translated;
        return this;
    }

    /** A translation text that exists and is shown can be copied. */
    public MessageMenu setTranslatable(boolean translatable, boolean shown) {
        translationCopyable = translatable && shown;
        return this;
    }

    public boolean hasMenu() {
        return !getActions().isEmpty();
    }

    /** The action codes that apply to the selected message, in menu order. */
    public List<Integer> getActions() {
        List<Integer> actions = new ArrayList<>();
        if (message == null) {
            return actions;
        }
        boolean text = type == 0 || type == 10 || type == 500;
        int status = message.getMsgStatus();
        boolean onServer = !TextUtils.isEmpty(message.getsMsgId());
        add(actions, text, 289);
        // Sent (2) or received (0, 7): neither sending (1, 4) nor failed (3).
        add(actions, status == 2 || status == 0 || status == 7, 290);
        add(actions, onServer, 293);
        add(actions, canRecall, 292);
        add(actions, onServer, 294);
        add(actions, type == 12, 306);
        add(actions, type == 12, 307);
        add(actions, type == 4, 308);
        add(actions, text && !translated, 297);
        add(actions, text && translated, 304);
        add(actions, text && translated && translationCopyable, 305);
        if ((type == 0 || type == 10) && linkAreaEnabled && message.getMessageTypeBaseModel() instanceof MsgTextContent) {
            List<String> actionList = ((MsgTextContent) message.getMessageTypeBaseModel()).getActionList();
            add(actions, actionList != null && !actionList.isEmpty(), 296);
        }
        actions.add(295);
        actions.add(291);
        return actions;
    }

    private static void add(List<Integer> actions, boolean applies, int action) {
        if (applies) {
            actions.add(action);
        }
    }

    /** Keeps the popup showing this menu, to close it when its message goes away. */
    public void setPopup(BasePopupView popup) {
        this.popup = popup;
    }

    public BasePopupView getPopup() {
        return popup;
    }

    public MessageModel getSelectedMessage() {
        return message;
    }

    /** Forgets the message and the popup (the screen is closing). */
    public void release() {
        message = null;
        popup = null;
    }
}
