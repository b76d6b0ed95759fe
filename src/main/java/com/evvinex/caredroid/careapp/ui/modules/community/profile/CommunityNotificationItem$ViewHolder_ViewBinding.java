/*
 * Connects a CommunityNotificationItem.ViewHolder to its row layout. The constructor finds the
 * icon, text and container views by id in the item view and stores them on the holder, and unbind
 * later drops those references. ButterKnife.bind in the holder's init reaches this class by its
 * name, so the name must follow the nested holder class.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.profile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public final class CommunityNotificationItem$ViewHolder_ViewBinding implements Unbinder {
    public CommunityNotificationItem.ViewHolder target;

    public CommunityNotificationItem$ViewHolder_ViewBinding(CommunityNotificationItem.ViewHolder target, View source) {
        this.target = target;
        // If a view is missing or has another type, findRequiredViewAsType throws, and the message
        // names the quoted field.
        target.icon = Utils.findRequiredViewAsType(source, R.id.list_item_community_notification_icon, "field 'icon'", ImageView.class);
        target.body = Utils.findRequiredViewAsType(source, R.id.list_item_community_notification_text, "field 'body'", TextView.class);
        target.container = Utils.findRequiredViewAsType(source, R.id.list_item_community_notification_container, "field 'container'", ConstraintLayout.class);
    }

    @Override
    public void unbind() {
        CommunityNotificationItem.ViewHolder viewHolder = this.target;
        if (viewHolder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;
        viewHolder.icon = null;
        viewHolder.body = null;
        viewHolder.container = null;
    }
}
