// Stand-in for the IM client SDK (com.owen.im, not served by any registry).
package com.owen.im.internal.listener;

/** Read receipts for the signed-in user's own messages. Any thread. */
public interface ReadStatusChangedListener {

    /** The message usMsgId (server id) / clientSeq was read: status 1, by readCount of groupNum recipients. */
    void onReadStatusChanged(String usMsgId, String clientSeq, int status, long readCount, long groupNum);
}
