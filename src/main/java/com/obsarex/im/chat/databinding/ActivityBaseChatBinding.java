/*
 * Looks up every view of the chat screen layout once and keeps typed references in final fields,
 * so screen code need not call findViewById itself. Construction is private: callers go through
 * inflate, which inflates the layout with no parent and wraps it. getRoot returns that
 * LinearLayout root, which stays unattached until the caller adds it to a window or parent.
 */
package com.obsarex.im.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obsarex.im.chat.R;
import com.obsarex.im.chat.view.ChatBottomBar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/** View binding of activity_base_chat, written as view binding would generate it. */
public final class ActivityBaseChatBinding implements ViewBinding {
    /**
     * rootView is private and reached only through getRoot, as the ViewBinding interface requires.
     */
    private final LinearLayout rootView;
    public final TextView headerLeftBackIv;
    public final TextView tvCancel;
    public final TextView tvNickname;
    public final TextView tvTips;
    public final TextView tvIp;
    public final TextView btNetworkDetection;
    public final FrameLayout flMultiple;
    public final TextView tvMultiple;
    public final TextView ivChatSchedule;
    public final TextView ivChatSetting;
    public final View vLine2;
    public final TextView areaGroupNotice;
    public final LinearLayout llChatMsgTop;
    public final RecyclerView rvChatMsgTopIndicator;
    public final RecyclerView rvChatMsgTop;
    public final TextView tvChatMsgTopUp;
    public final LinearLayout areaLink;
    public final RecyclerView rvLink;
    public final View viewLinkHolder;
    public final TextView btLinkAdd;
    public final TextView btLinkSetting;
    public final RelativeLayout rlChatContentListRoot;
    /**
     * srlMsg is the scwang SmartRefreshLayout and rvMsgData a RecyclerView; this class only looks
     * them up and configures neither.
     */
    public final SmartRefreshLayout srlMsg;
    public final RecyclerView rvMsgData;
    public final ProgressBar loadingView;
    public final TextView scrollBottomIv;
    /**
     * chatBottomBar is this module's own ChatBottomBar view; findViewById is generic, so if the
     * layout used another class for chat_bottom_bar the assignment would throw ClassCastException.
     */
    public final ChatBottomBar chatBottomBar;
    public final LinearLayout bottomMultiLl;
    public final TextView mergeForwardTv;
    public final TextView singleForwardTv;
    public final TextView deleteTv;

    /**
     * Each field is found by id inside this root; findViewById returns null for an id missing from
     * the layout, so a field can end up null while the constructor still succeeds.
     */
    private ActivityBaseChatBinding(LinearLayout root) {
        rootView = root;
        headerLeftBackIv = root.findViewById(R.id.header_left_back_iv);
        tvCancel = root.findViewById(R.id.tv_cancel);
        tvNickname = root.findViewById(R.id.tv_nickname);
        tvTips = root.findViewById(R.id.tv_tips);
        tvIp = root.findViewById(R.id.tv_ip);
        btNetworkDetection = root.findViewById(R.id.bt_network_detection);
        flMultiple = root.findViewById(R.id.fl_multiple);
        tvMultiple = root.findViewById(R.id.tv_multiple);
        ivChatSchedule = root.findViewById(R.id.iv_chat_schedule);
        ivChatSetting = root.findViewById(R.id.iv_chat_setting);
        vLine2 = root.findViewById(R.id.v_line2);
        areaGroupNotice = root.findViewById(R.id.area_group_notice);
        llChatMsgTop = root.findViewById(R.id.ll_chat_msg_top);
        rvChatMsgTopIndicator = root.findViewById(R.id.rv_chat_msg_top_indicator);
        rvChatMsgTop = root.findViewById(R.id.rv_chat_msg_top);
        tvChatMsgTopUp = root.findViewById(R.id.tv_chat_msg_top_up);
        areaLink = root.findViewById(R.id.area_link);
        rvLink = root.findViewById(R.id.rv_link);
        viewLinkHolder = root.findViewById(R.id.view_link_holder);
        btLinkAdd = root.findViewById(R.id.bt_link_add);
        btLinkSetting = root.findViewById(R.id.bt_link_setting);
        rlChatContentListRoot = root.findViewById(R.id.rl_chat_content_list_root);
        srlMsg = root.findViewById(R.id.srl_msg);
        rvMsgData = root.findViewById(R.id.rv_msg_data);
        loadingView = root.findViewById(R.id.loading_view);
        scrollBottomIv = root.findViewById(R.id.scroll_bottom_iv);
        chatBottomBar = root.findViewById(R.id.chat_bottom_bar);
        bottomMultiLl = root.findViewById(R.id.bottom_multi_ll);
        mergeForwardTv = root.findViewById(R.id.merge_forward_tv);
        singleForwardTv = root.findViewById(R.id.single_forward_tv);
        deleteTv = root.findViewById(R.id.delete_tv);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityBaseChatBinding inflate(LayoutInflater inflater) {
        // The null parent and false attach flag give a detached view without parent layout params;
        // the cast assumes the layout's root element is a LinearLayout and throws
        // ClassCastException otherwise.
        return new ActivityBaseChatBinding((LinearLayout) inflater.inflate(R.layout.activity_base_chat, null, false));
    }
}
