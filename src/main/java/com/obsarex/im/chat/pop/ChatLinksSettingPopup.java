/*
 * Popup attached to the link bar that lists the chat's links. It inflates one row for each entry
 * that carries a link, each with edit and delete buttons that report the entry to
 * OnOperateListener. Each row is tagged with its ChatLinkVO, so removeLink can find it again after
 * the caller deletes that link. The popup itself changes no link.
 */
package com.obsarex.im.chat.pop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lxj.xpopup.core.AttachPopupView;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.adapter.ChatLinkRvAdapter.ChatLinkVO;

import java.util.List;

/** Lists the chat's links by the link bar, each with edit and delete. */
public class ChatLinksSettingPopup extends AttachPopupView {

    public interface OnOperateListener {
        void onDelete(ChatLinkVO vo);

        void onEdit(ChatLinkVO vo);
    }

    private final List<ChatLinkVO> linkVOList;
    private OnOperateListener onOperateListener;

    /** linkVOList is the link bar's list; entries without a link are skipped. */
    public ChatLinksSettingPopup(Context context, List<ChatLinkVO> linkVOList) {
        super(context);
        this.linkVOList = linkVOList;
    }

    public void setOnOperateListener(OnOperateListener onOperateListener) {
        this.onOperateListener = onOperateListener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_chat_links_setting;
    }

    @Override
    protected void onCreate() {
        ViewGroup rows = (ViewGroup) getPopupContentView();
        // Rows are built once when the popup is created; later changes to linkVOList show only
        // through removeLink.
        for (ChatLinkVO vo : linkVOList) {
            if (vo.getLink() != null) {
                View row = LayoutInflater.from(getContext()).inflate(R.layout.item_chat_link_setting, rows, false);
                // The tag is the lookup key for removeLink, which findViewWithTag matches with
                // equals.
                row.setTag(vo);
                ((TextView) row.findViewById(R.id.tv_name)).setText(vo.getLink().getTitle());
                // onOperateListener must be set before a tap, and the popup stays open after
                // either button.
                row.findViewById(R.id.tv_edit).setOnClickListener(v -> onOperateListener.onEdit(vo));
                row.findViewById(R.id.tv_delete).setOnClickListener(v -> onOperateListener.onDelete(vo));
                rows.addView(row);
            }
        }
    }

    /** Drops the row of a deleted link. */
    public void removeLink(ChatLinkVO vo) {
        // An entry with no row, such as one without a link, finds nothing and is ignored.
        View row = findViewWithTag(vo);
        if (row != null) {
            ((ViewGroup) row.getParent()).removeView(row);
        }
    }
}
