/*
 * Bubble menu attached to a message row. When created, it adds one centred text entry per action
 * code from MessageMenu, labelled through labelOf; a tap closes the menu and reports the holder
 * and the action code to OnMenuClickListener. showTopMenu can later add or replace a pin or unpin
 * entry at the end of the same grid. The view type, sender, role and keyboard arguments are taken
 * by the constructor but not stored.
 */
package com.obsarex.im.chat.pop;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.lxj.xpopup.core.BubbleAttachPopupView;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.utils.MessageMenu;
import com.obsarex.im.chat.viewholder.BaseMessageHolder;

/**
 * The long-press menu: one entry per MessageMenu action; a tap closes it and reports the action. adjustResize keeps
 * it above the keyboard, so the sender, role and keyboard arguments change nothing.
 */
public class MessageMenuPopUp extends BubbleAttachPopupView {
    /**
     * The row the menu was opened on, passed back unchanged with each tapped action.
     */
    private final BaseMessageHolder holder;
    private OnMenuClickListener onMenuClickListener;
    /**
     * The current pin entry, kept so showTopMenu replaces it rather than adding a second one.
     */
    private TextView topEntry;

    public MessageMenuPopUp(Context context, int viewType, boolean isMeSend, boolean isGroup, int groupMemberRole,
                            boolean isKeyboardShown, int softKeyboardHeight, BaseMessageHolder holder) {
        super(context);
        this.holder = holder;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_message_menu;
    }

    @Override
    protected void onCreate() {
        // The entries follow the MessageMenu singleton's action list as it stands when the menu is
        // created.
        for (int action : MessageMenu.getInstance().getActions()) {
            addEntry(labelOf(action), () -> {
                // The listener is read at tap time, so it may be set after the menu is built.
                if (onMenuClickListener != null) {
                    onMenuClickListener.onMenuClick(holder, action);
                }
            });
        }
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.onMenuClickListener = listener;
    }

    /** Adds (show) or removes the pin entry: unpin for type 1, 2 or 3, else pin; a tap closes and runs onClick. */
    public void showTopMenu(boolean show, boolean isGroup, Integer type, Runnable onClick) {
        // Any earlier pin entry is removed first, so repeated calls leave at most one.
        if (topEntry != null) {
            ((ViewGroup) topEntry.getParent()).removeView(topEntry);
            topEntry = null;
        }
        if (show) {
            // For example, type 2 counts as pinned and gets the unpin label, while type 0, type 4
            // or null gets pin.
            boolean pinned = type != null && type >= 1 && type <= 3;
            // The entry goes through addEntry, which looks up the grid view, so this needs the
            // menu's view created; it lands after the action entries.
            topEntry = addEntry(pinned ? R.string.chat_message_menu_unpin : R.string.chat_message_menu_pin, onClick);
        }
    }

    private TextView addEntry(int label, Runnable onTap) {
        TextView entry = new TextView(getContext());
        entry.setText(label);
        entry.setGravity(Gravity.CENTER);
        entry.setTextColor(ColorUtils.getColor(R.color.core_menu_text));
        entry.setTextSize(13f);
        // 8 dp converted to pixels for the screen density, for example 16 px at density 2.
        int padding = SizeUtils.dp2px(8f);
        entry.setPadding(padding, padding, padding, padding);
        entry.setOnClickListener(v -> {
            dismiss();
            onTap.run();
        });
        ((ViewGroup) findViewById(R.id.message_menu_grid)).addView(entry);
        return entry;
    }

    /**
     * Maps each action code to its label; any code not listed, for example 298, gets the earpiece
     * label.
     */
    private static int labelOf(int action) {
        switch (action) {
            case 289: return R.string.chat_message_menu_copy;
            case 290: return R.string.chat_message_menu_forward;
            case 291: return R.string.chat_message_menu_delete;
            case 292: return R.string.chat_message_menu_recall;
            case 293: return R.string.chat_message_menu_reply;
            case 294: return R.string.chat_message_menu_collect;
            case 295: return R.string.chat_message_menu_multi;
            case 296: return R.string.chat_message_menu_text_action;
            case 297: return R.string.chat_message_menu_translate;
            case 304: return R.string.chat_message_menu_retranslate;
            case 305: return R.string.chat_message_menu_copy_translation;
            case 306: return R.string.chat_message_menu_collect_sticker;
            case 307: return R.string.chat_message_menu_sticker_package;
            default: return R.string.chat_message_menu_earpiece;
        }
    }

    public interface OnMenuClickListener {
        /** The action code tapped for the row of holder. */
        void onMenuClick(BaseMessageHolder holder, int action);
    }
}
