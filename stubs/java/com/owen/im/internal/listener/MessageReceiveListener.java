// Stand-in for the IM client SDK (com.owen.im, not served by any registry).
package com.owen.im.internal.listener;

import com.owen.im.internal.connect.db.model.MsgBean;

/** Incoming messages of one chat, including recall (type 8) and removal (type 9) notices. Any thread. */
public interface MessageReceiveListener {

    /** A message arrived in the chat fromChatId (the sender's uid one-to-one, the group id in a group). */
    void onReceive(MsgBean message, String fromChatId);
}
