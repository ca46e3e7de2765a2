// Stand-in for the IM client SDK (com.owen.im, not served by any registry).
package com.owen.im.callback.interfaces;

import com.owen.im.internal.connect.db.model.MsgBean;

import java.util.List;

/** The history pages of one chat, on the main thread. */
public interface HistoryMessageCallback {

    /** The newest page after a resync, replacing the shown list; total is the chat's message count. */
    void onReload(List<MsgBean> messages, int total);

    /** One page, ascending by time; isFirst is true for the newest page. */
    void onHistoryLoaded(List<MsgBean> messages, boolean isFirst);

    void onLoadStart();
}
