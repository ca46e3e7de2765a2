package com.obsarex.im.chat.api;

import com.obsarex.jimsdk.http.IRequestApi;
import com.obsarex.jimsdk.jetim.model.MessageModel;
import com.obsarex.jimsdk.jetim.utils.OIMMsgBeanConverterUtils;
import com.owen.im.internal.connect.db.model.MsgBean;

/** Lists the pinned messages of a chat, as MsgTopBean items. */
public class GroupMsgTopListApi implements IRequestApi {

    private String userUid;
    private String chatId;

    @Override
    public String getApi() {
        return "msg/top/list";
    }

    public GroupMsgTopListApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public GroupMsgTopListApi setChatId(String chatId) {
        this.chatId = chatId;
        return this;
    }

    /** One pin: its server id, its type (1 or 3 pinned for everyone, 2 for me) and the message. */
    public static class MsgTopBean {
        private String msgId;
        private int type;
        private MsgBean message;

        public String getId() {
            return msgId;
        }

        public int getType() {
            return type;
        }

        /** The pinned message (may be null). */
        public MessageModel getMessage() {
            return OIMMsgBeanConverterUtils.toMessageModel(message);
        }
    }
}
