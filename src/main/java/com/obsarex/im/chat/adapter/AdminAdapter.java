/*
 * Lists group administrators and lets each one be removed as manager. Binding fills in the avatar
 * and name, and wires the cancel button to a confirmation popup. Only when that popup is confirmed
 * does removeMember drop the row from the adapter's data and pass the member's user id to the
 * RemoveManagerListener.
 */
package com.obsarex.im.chat.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obsarex.base.view.custom.CustomRightPrimaryPopup;
import com.obsarex.im.chat.R;
import com.obsarex.jimsdk.imageloader.ImageLoader;
import com.lxj.xpopup.XPopup;
import com.owen.im.internal.connect.db.model.GroupMember;

public class AdminAdapter extends BaseQuickAdapter<GroupMember, BaseViewHolder> {

    public interface RemoveManagerListener {
        void onManagerRemoved(String userId);
    }

    public RemoveManagerListener removeManagerListener;

    public Context context;

    public AdminAdapter(Context context, int layoutResId, RemoveManagerListener removeManagerListener) {
        super(layoutResId);
        this.removeManagerListener = removeManagerListener;
        this.context = context;
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, GroupMember item) {
        ImageView image = holder.getView(R.id.item_contact_avatar);
        // Clears the recycled view's previous bitmap so an old avatar does not show while the new
        // one loads.
        image.setImageBitmap(null);
        ImageLoader.getInstance().load(item.getUserAvatar())
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)
                .into(holder.getView(R.id.item_contact_avatar));
        holder.setText(R.id.item_contact_name, item.getRealShowName() );

        View cancelBtn = holder.getView(R.id.item_contact_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomRightPrimaryPopup popup = new CustomRightPrimaryPopup(
                        context,
                        context.getString(R.string.remove_manager_title),
                        context.getString(R.string.remove_manager_message, item.getRealShowName()));
                new XPopup.Builder(context)
                        .m(false)
                        .asCustom(popup)
                        .show();
                // The lambda captures this row's item, so the member removed is the one whose
                // button was tapped, even if the view is rebound later.
                popup.setOnConfirmClickListener(() -> removeMember(item));
            }
        });
    }

    private void removeMember(GroupMember member) {
        String userId = member.getUserUid();
        // The position is looked up while the member is still in the data; after the remove call,
        // getItemPosition could no longer find it.
        notifyItemRemoved(getItemPosition(member));
        getData().remove(member);
        // The listener is optional; when it is null, the removal only updates the list.
        if (removeManagerListener != null) {
            removeManagerListener.onManagerRemoved(userId);
        }
    }
}
