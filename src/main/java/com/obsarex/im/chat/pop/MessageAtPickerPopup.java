/*
 * Bottom sheet for picking a group member to mention. When created, it asks the server for the
 * group's members, skips the signed-in user, and adds one row per remaining member showing the
 * display name. Tapping a row closes the sheet and passes that member's display name and uid to
 * the listener as an AtPickerVO. The list starts empty and fills only when the request succeeds
 * with data; a null list leaves it empty.
 */
package com.obsarex.im.chat.pop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lxj.xpopup.core.BottomPopupView;
import com.obsarex.base.utils.SpManager;
import com.obsarex.im.chat.R;
import com.obsarex.jimsdk.http.HttpEngine;
import com.obsarex.jimsdk.http.HttpListener;
import com.obsarex.jimsdk.http.IRequestApi;
import com.obsarex.jimsdk.http.SimpleHttpCallback;
import com.obsarex.jimsdk.http.core.HttpData;
import com.owen.im.internal.connect.db.model.GroupMember;

import java.util.List;

/** Bottom popup listing the group's other members from the server; a tap reports the member and closes. */
public class MessageAtPickerPopup extends BottomPopupView {

    public interface OnAtPickedListener {
        void onAtPicked(AtPickerVO atPickerVO);
    }

    /**
     * Value handed back to the caller: the name to show and the uid to mention.
     */
    public static class AtPickerVO {
        private final String nickname;
        private final String userUid;

        public AtPickerVO(String nickname, String userUid) {
            this.nickname = nickname;
            this.userUid = userUid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getUserUid() {
            return userUid;
        }
    }

    /** A group's members; answers HttpData&lt;List&lt;GroupMember&gt;&gt;. */
    static class GroupMemberListApi implements IRequestApi {
        final String groupId;

        GroupMemberListApi(String groupId) {
            this.groupId = groupId;
        }

        @Override
        public String getApi() {
            return "group/members";
        }
    }

    private final String groupId;
    private final OnAtPickedListener listener;

    public MessageAtPickerPopup(Context context, String groupId, OnAtPickedListener listener) {
        super(context);
        this.groupId = groupId;
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_bottom_list;
    }

    @Override
    protected void onCreate() {
        ((TextView) findViewById(android.R.id.title)).setText(R.string.screens_at_title);
        ViewGroup list = findViewById(android.R.id.list);
        // The current user's uid, read once so the member loop can leave the user out.
        String me = SpManager.getInstance().getUserInfo().getUserUid();
        HttpEngine.request(new GroupMemberListApi(groupId), new SimpleHttpCallback<HttpData<List<GroupMember>>>(new HttpListener<>()) {
            @Override
            public void onSucceed(HttpData<List<GroupMember>> data) {
                if (data.getData() == null) {
                    return;
                }
                for (GroupMember member : data.getData()) {
                    // Compared by uid, so the signed-in user never gets a row.
                    if (member.getUserUid().equals(me)) {
                        continue;
                    }
                    TextView row = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.pop_bottom_list_item, list, false);
                    // The display name shown here is read again at tap time for the returned
                    // value.
                    row.setText(member.getRealShowName());
                    row.setOnClickListener(v -> {
                        dismiss();
                        // listener is passed to the constructor and called without a null check,
                        // so it must not be null.
                        listener.onAtPicked(new AtPickerVO(member.getRealShowName(), member.getUserUid()));
                    });
                    list.addView(row);
                }
            }
        });
    }
}
