/*
 * Describes the profile request for one user, keyed by uid, and carries the UserInfo shape the
 * server answers with. setUserUid returns this, so the request is built in one chained expression.
 */
package com.obsarex.base.http.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** Fetches a user's profile; answers HttpData&lt;UserInfo&gt;. */
public class UserInfoApi implements IRequestApi {

    private String userUid;

    @Override
    public String getApi() {
        return "user/info";
    }

    public UserInfoApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    /** A user's profile; SpManager keeps the signed-in user's. */
    public static class UserInfo {

        private String userUid;
        private String nickname;
        private String avatar;

        /**
         * UserInfo offers no setters, so its three values are set only through this constructor;
         * any of them may be null if passed so.
         */
        public UserInfo(String userUid, String nickname, String avatar) {
            this.userUid = userUid;
            this.nickname = nickname;
            this.avatar = avatar;
        }

        public String getUserUid() {
            return userUid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
