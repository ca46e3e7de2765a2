/*
 * Stand-in for the IM client SDK (com.owen.im, not served by any registry), written from its
 * callers.
 */
package com.owen.im.internal.connect.http.task;

/** The history request of a chat; the app uses its paging anchor. */
public class GetChatHistoryMessageTask {

    /** The paging anchor: a page holds the messages older than this one. */
    public static class MsgInfoBean {

        private String msgId;
        private long msgTime;
        private int status;

        /** The anchor's server id (empty before the server assigned one). */
        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        /** The anchor's server id. */
        public String getMsgId() {
            return msgId;
        }

        /** The anchor's time in ms. */
        public void setMsgTime(long msgTime) {
            this.msgTime = msgTime;
        }

        /** The anchor's time in ms. */
        public long getMsgTime() {
            return msgTime;
        }

        /** The anchor's state: 1 sending, 2 sent, -1 failed, 0 other. */
        public void setStatus(int status) {
            this.status = status;
        }
    }
}
