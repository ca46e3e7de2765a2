// Stand-in for the IM client SDK (com.owen.im, not served by any registry).
package com.owen.im.internal.connect.db.model;

import android.text.TextUtils;

/** A group member as the group APIs give it (filled by Gson). */
public class GroupMember {

    private String userUid;
    private String userAvatar;
    private String nickname;
    private String remark;

    public String getUserUid() {
        return userUid;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    /** The name to show: the remark when there is one, else the nickname. */
    public String getRealShowName() {
        return TextUtils.isEmpty(remark) ? nickname : remark;
    }
}
