/*
 * Binds the avatar and name views of one helper list row into an
 * InviteBelovedHelperAdapter.ViewHolder and clears them again on unbind. Both views are required,
 * and a second unbind throws IllegalStateException because target is already null.
 */
package com.evvinex.caredroid.careapp.ui.invitation;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;

public class InviteBelovedHelperAdapter$ViewHolder_ViewBinding implements Unbinder {
  public InviteBelovedHelperAdapter.ViewHolder target;

  public InviteBelovedHelperAdapter$ViewHolder_ViewBinding(InviteBelovedHelperAdapter.ViewHolder target,
                                                           View source) {
    this.target = target;

    // findRequiredViewAsType also checks the view's class and fails if the row layout holds a
    // different view type at this id.
    target.mAvatarCircleView = Utils.findRequiredViewAsType(source, R.id.list_item_add_beloved_helper_avatar, "field 'mAvatarCircleView'", AvatarCircleView.class);
    target.mHelperName = Utils.findRequiredViewAsType(source, R.id.list_item_add_beloved_helper_name, "field 'mHelperName'", TextView.class);
  }

  @Override
  public void unbind() {
    InviteBelovedHelperAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAvatarCircleView = null;
    target.mHelperName = null;
  }
}
