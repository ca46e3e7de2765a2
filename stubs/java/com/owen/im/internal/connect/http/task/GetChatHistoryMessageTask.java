// Stand-in for the IM client SDK (com.owen.im, not served by any registry).
package com.owen.im.internal.connect.http.task;

public class GetChatHistoryMessageTask {

    /** The paging anchor: a page holds the messages older than this one. */
    public static class MsgInfoBean {

        private String msgId;
        private long msgTime;
        private int status;

        /** Empty before the server assigned one. */
        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public String getMsgId() {
            return msgId;
        }

        public void setMsgTime(long msgTime) {
            this.msgTime = msgTime;
        }

        public long getMsgTime() {
            return msgTime;
        }

        /** 1 sending, 2 sent, -1 failed, 0 other. */
        public void setStatus(int status) {
            this.status = status;
        }
    }
}
