/*
 * Renders a strip of chat links. Each ChatLinkVO is either a fixed text-message entry, a fixed
 * group-notice entry, or a link carrying a ChatLinkDTO. convert picks the label, background and an
 * icon code from the type. A second switch on that code then sets the text color and either loads
 * the link's icon or hides the icon view. ChatLinkVO equality compares the type and the link id,
 * so two entries for the same link id count as one in list lookups.
 */
package com.obsarex.im.chat.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.api.ChatLinkGetListApi;
import com.obsarex.jimsdk.imageloader.ImageLoader;

import java.util.Objects;

import java.util.List;

public class ChatLinkRvAdapter extends BaseQuickAdapter<ChatLinkRvAdapter.ChatLinkVO, BaseViewHolder> {

    public ChatLinkRvAdapter(List<ChatLinkVO> data) {
        super(R.layout.item_chat_link_rv, data);
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, ChatLinkVO item) {
        ImageView iv = holder.getView(R.id.iv);
        iv.setImageBitmap(null);
        String name = "";
        int bgId = R.drawable.selector_round_corner_6_white;
        int icon = -1; // -1 normal  -2 text msg  -3 group notice
        // Unknown types fall through to the link case. That case shows the link title, or an empty
        // label when the link or its title is missing.
        switch (item.getType()) {
            case ChatLinkVO.LINK_TYPE:
            default:
                name = item.getLink() != null && item.getLink().getTitle() != null ? item.getLink().getTitle() : "";
                break;
            case ChatLinkVO.TEXT_MSG_TYPE:
                name = StringUtils.getString(R.string.chat_history_text_message);
                bgId = R.drawable.bg_chat_link_item_blue;
                icon = -2;
                break;
            case ChatLinkVO.GROUP_NOTICE_TYPE:
                name = StringUtils.getString(R.string.chat_group_notice);
                bgId = R.drawable.bg_chat_link_item_group_notice;
                icon = -3;
                break;
        }

        holder.setText(R.id.tv_name, name);
        // The text color is reset to the default on every bind because the -2 and -3 branches
        // change it and views are recycled.
        holder.setTextColor(R.id.tv_name, ColorUtils.getColor(R.color.color_2E3033_C2C5CC));
        holder.setBackgroundResource(R.id.area, bgId);
        switch (icon) {
            case -1:
                // A link entry without a DTO passes an empty URL to the loader, which is left to
                // the placeholder and error drawables.
                String link = item.getLink() != null ? item.getLink().getIconUrl() : "";
                // Visibility is set back explicitly because a recycled view may still be GONE from
                // an earlier text or notice row.
                iv.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().load(link)
                        .placeholder(R.drawable.ic_pop_quick)
                        .error(R.drawable.ic_pop_quick)
                        .into(iv);
                break;
            case -2:
                holder.setTextColor(R.id.tv_name, ColorUtils.getColor(R.color.colorPrimary));
                iv.setVisibility(View.GONE);
                break;
            case -3:
                holder.setTextColor(R.id.tv_name, ColorUtils.getColor(R.color.color_FF9327));
                iv.setVisibility(View.GONE);
                break;
            default:
                iv.setImageResource(icon);
                break;
        }
    }

    /**
     * Entry model for the strip. The DTO constructor always sets LINK_TYPE, while the int
     * constructor leaves link null for the fixed entries.
     */
    public static class ChatLinkVO {
        public static final int LINK_TYPE = 3;
        public static final int TEXT_MSG_TYPE = 1;
        public static final int GROUP_NOTICE_TYPE = 2;
        public ChatLinkGetListApi.ChatLinkDTO link;
        public int type;

        @Override
        public int hashCode() {
            return Objects.hash(link, type);
        }

        public ChatLinkGetListApi.ChatLinkDTO getLink() {
            return link;
        }

        public ChatLinkVO(ChatLinkGetListApi.ChatLinkDTO link) {
            this.link = link;
            this.type = LINK_TYPE;
        }

        public ChatLinkVO(int type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return "ChatLinkVO{" +
                    "link=" + link +
                    ", type=" + type +
                    '}';
        }

        /**
         * The types must match first. Then two null links are equal, one null link is not, and
         * otherwise only the DTO ids are compared. Example: two LINK_TYPE entries holding distinct
         * DTO objects that both have id 7 are equal, while TEXT_MSG_TYPE and GROUP_NOTICE_TYPE
         * entries with null links differ by type.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ChatLinkVO chatLinkVO = (ChatLinkVO) o;
            if (type != chatLinkVO.type) {
                return false;
            }
            if (link == null && chatLinkVO.link == null) {
                return true;
            }
            if (link == null || chatLinkVO.link == null) {
                return false;
            }
            return Objects.equals(link.getId(), chatLinkVO.link.getId());
        }

        public int getType() {
            return type;
        }
    }
}
