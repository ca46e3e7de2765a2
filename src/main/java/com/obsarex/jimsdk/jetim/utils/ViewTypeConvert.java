package com.obsarex.jimsdk.jetim.utils;

/** View type = type * 10 + direction; -1 stays -1 (a row without a message). */
public final class ViewTypeConvert {

    private ViewTypeConvert() {
    }

    /** fromMe: 1 sent by the current user, 0 received. */
    public static int toViewType(int fromMe, int msgType) {
        return msgType < 0 ? -1 : msgType * 10 + (fromMe == 1 ? 1 : 0);
    }

    public static int toMessageType(int viewType) {
        return viewType < 0 ? -1 : viewType / 10;
    }

    public static boolean isFromMe(int viewType) {
        return viewType >= 0 && viewType % 10 == 1;
    }
}
