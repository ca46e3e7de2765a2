/*
 * Centre popup that adds a link to a chat or edits one. It fills a name field and a URL field, and
 * the save button sends both, with the current user, the chat id, the chat type and, when editing,
 * the link's id, through ChatLinkSaveApi. A successful answer hands the server's link to
 * OnSaveListener.onSaved and closes the popup; a refused answer or a failed request shows a toast
 * and keeps it open so the input can be corrected. onClosed runs on every dismissal, so after a
 * save the listener sees onSaved and then onClosed.
 */
package com.obsarex.im.chat.pop;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.obsarex.base.utils.SpManager;
import com.obsarex.base.utils.ToastUtil;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.api.ChatLinkGetListApi.ChatLinkDTO;
import com.obsarex.im.chat.api.ChatLinkSaveApi;
import com.obsarex.jimsdk.http.HttpEngine;
import com.obsarex.jimsdk.http.HttpListener;
import com.obsarex.jimsdk.http.SimpleHttpCallback;
import com.obsarex.jimsdk.http.core.HttpData;

/** Adds a link to the chat or edits one: name and URL, saved on the server. */
public class ChatLinkModifyPopup extends CenterPopupView {

    public interface OnSaveListener {
        /** The link as the server saved it. */
        void onSaved(ChatLinkDTO newLink);

        /** The popup closed, saved or not. */
        void onClosed();
    }

    private final String chatId;
    private final boolean isGroup;
    private final ChatLinkDTO link;
    /**
     * Only used to pre-fill the URL field when adding; ignored when link is set.
     */
    private final String url;
    private OnSaveListener onSaveListener;

    /** A null link adds one, its URL pre-filled with url (may be null). */
    public ChatLinkModifyPopup(Context context, String chatId, boolean isGroup, ChatLinkDTO link, String url) {
        super(context);
        this.chatId = chatId;
        this.isGroup = isGroup;
        this.link = link;
        this.url = url;
    }

    public void setOnSaveListener(OnSaveListener onSaveListener) {
        this.onSaveListener = onSaveListener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_chat_link_modify;
    }

    @Override
    protected void onCreate() {
        EditText name = findViewById(R.id.et_name);
        EditText address = findViewById(R.id.et_url);
        ((TextView) findViewById(R.id.tv_title)).setText(link == null ? R.string.chat_link_title_add : R.string.chat_link_title_edit);
        name.setText(link != null ? link.getTitle() : null);
        // Editing shows the link's own URL and ignores url; adding shows url.
        address.setText(link != null ? link.getUrl() : url);
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        // The field texts are read at tap time; chat type is 2 for a group and 1 otherwise, and a
        // null id is sent when adding.
        findViewById(R.id.tv_save).setOnClickListener(v -> HttpEngine.request(new ChatLinkSaveApi()
                        .setUserUid(SpManager.getInstance().getUserInfo().getUserUid())
                        .setChatId(chatId)
                        .setChatType(isGroup ? 2 : 1)
                        .setId(link != null ? link.getId() : null)
                        .setTitle(name.getText().toString())
                        .setUrl(address.getText().toString()),
                new SimpleHttpCallback<HttpData<ChatLinkDTO>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<ChatLinkDTO> result) {
                        // The server refuses an empty name or URL and says so.
                        if (!result.isSuccess()) {
                            // The popup stays open, so the user can fix the input and save again.
                            ToastUtil.showToast(result.getMessage());
                            return;
                        }
                        if (onSaveListener != null) {
                            onSaveListener.onSaved(result.getData());
                        }
                        // Dismissing also triggers onDismiss, so onClosed follows onSaved.
                        dismiss();
                    }

                    @Override
                    public void onFail(Exception e) {
                        // A failed request also leaves the popup open.
                        ToastUtil.showToast(R.string.common_operate_fail);
                    }
                }));
    }

    @Override
    protected void onDismiss() {
        // Runs however the popup is dismissed, through cancel, after a save, or otherwise.
        if (onSaveListener != null) {
            onSaveListener.onClosed();
        }
    }
}
