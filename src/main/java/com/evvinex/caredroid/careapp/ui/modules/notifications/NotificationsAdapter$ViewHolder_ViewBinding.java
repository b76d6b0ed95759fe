/*
 * Binds the six views of a notification list row into NotificationsAdapter.ViewHolder's fields and
 * clears them again on unbind. Each lookup goes through Butter Knife's findRequired helpers, which
 * throw when the layout lacks the id or the view has another type, naming the field in the
 * message.
 */
package com.evvinex.caredroid.careapp.ui.modules.notifications;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;

public class NotificationsAdapter$ViewHolder_ViewBinding implements Unbinder {
  public NotificationsAdapter.ViewHolder target;

  @UiThread
  public NotificationsAdapter$ViewHolder_ViewBinding(NotificationsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.mAvatar = Utils.findRequiredViewAsType(source, R.id.list_item_notification_avatar, "field 'mAvatar'", AvatarCircleView.class);
    target.mIcon = Utils.findRequiredViewAsType(source, R.id.list_item_notification_icon, "field 'mIcon'", ImageView.class);
    target.mBody = Utils.findRequiredViewAsType(source, R.id.list_item_notification_text, "field 'mBody'", TextView.class);
    target.mTimeStamp = Utils.findRequiredViewAsType(source, R.id.list_item_notification_date, "field 'mTimeStamp'", TextView.class);
    target.mClockIcon = Utils.findRequiredViewAsType(source, R.id.list_item_notification_clock_img, "field 'mClockIcon'", ImageView.class);
    // The unread dot is bound as a plain View, since the adapter only changes its visibility.
    target.mUnreadIndicator = Utils.findRequiredView(source, R.id.list_item_notification_is_unread_indicator, "field 'mUnreadIndicator'");
  }

  @Override
  @CallSuper
  public void unbind() {
    NotificationsAdapter.ViewHolder target = this.target;
    // A second unbind throws, because the first one nulls target before clearing the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAvatar = null;
    target.mIcon = null;
    target.mBody = null;
    target.mTimeStamp = null;
    target.mClockIcon = null;
    target.mUnreadIndicator = null;
  }
}
