package com.obsarex.im.chat.api;

import com.obsarex.jimsdk.http.IRequestApi;

import java.util.List;

/** Loads a chat's links; answers HttpData&lt;Response&gt;. chatType: 2 group, 1 one-to-one. */
public class ChatLinkGetListApi implements IRequestApi {

    private String userUid;
    private String chatId;
    private int chatType;

    @Override
    public String getApi() {
        return "chat/link/list";
    }

    public ChatLinkGetListApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public ChatLinkGetListApi setChatId(String chatId) {
        this.chatId = chatId;
        return this;
    }

    public ChatLinkGetListApi setChatType(int chatType) {
        this.chatType = chatType;
        return this;
    }

    public static class Response {
        private List<ChatLinkDTO> list;
        private boolean manageVisible;

        /** The chat's links, oldest first. */
        public List<ChatLinkDTO> getList() {
            return list;
        }

        /** Whether the link bar shows the manage entry. */
        public boolean isManageVisible() {
            return manageVisible;
        }
    }

    public static class ChatLinkDTO {
        private String id;
        private String title;
        private String iconUrl;
        private String url;

        public String getId() {
            return id;
        }

        /** The label in the link bar, and the page title. */
        public String getTitle() {
            return title;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getUrl() {
            return url;
        }
    }
}
