package com.obsarex.base.http.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** Asks whether the user holds an authority (such as "UPFILE"); answers HttpData&lt;Boolean&gt;. */
public class GetUserAuthorityApi implements IRequestApi {

    private String userUid;
    private String authority;

    @Override
    public String getApi() {
        return "user/authority";
    }

    public GetUserAuthorityApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public GetUserAuthorityApi setAuthority(String authority) {
        this.authority = authority;
        return this;
    }
}
