// Stand-in for the IM client SDK (com.owen.im, not served by any registry).
package com.owen.im.internal.listener;

/** Read receipts: for the signed-in user's own messages, and for received ones this user has just read. Any thread. */
public interface ReadStatusChangedListener {

    /** The message usMsgId (server id) / clientSeq was read: status 1, by readCount of groupNum recipients (0 and 0 for a received one). */
    void onReadStatusChanged(String usMsgId, String clientSeq, int status, long readCount, long groupNum);
}
