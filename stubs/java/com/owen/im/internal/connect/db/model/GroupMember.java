/*
 * Stand-in for the IM client SDK (com.owen.im, not served by any registry), written from its
 * callers.
 */
package com.owen.im.internal.connect.db.model;

import android.text.TextUtils;

/** A member of a group, as the group APIs give it (filled by Gson). */
public class GroupMember {

    private String userUid;
    private String userAvatar;
    private String nickname;
    /** The signed-in user's remark for this member, if any. */
    private String remark;

    /** The member's uid. */
    public String getUserUid() {
        return userUid;
    }

    /** The member's avatar URL. */
    public String getUserAvatar() {
        return userAvatar;
    }

    /** The name to show: the remark when there is one, else the nickname. */
    public String getRealShowName() {
        return TextUtils.isEmpty(remark) ? nickname : remark;
    }
}
