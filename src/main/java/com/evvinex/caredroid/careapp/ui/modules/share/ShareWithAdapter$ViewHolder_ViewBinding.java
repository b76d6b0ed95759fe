/*
 * Binds the six views of a helper list row onto a ShareWithAdapter.ViewHolder and clears them
 * again. The constructor looks up each view by id inside the row and stores it in a holder field.
 * unbind nulls those fields and drops the holder, so a binding can be cleared only once.
 */
package com.evvinex.caredroid.careapp.ui.modules.share;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;

public class ShareWithAdapter$ViewHolder_ViewBinding implements Unbinder {
  public ShareWithAdapter.ViewHolder target;

  public ShareWithAdapter$ViewHolder_ViewBinding(ShareWithAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is absent from the row or the view has another
    // type; the quoted field name is used in that failure message.
    target.mAvatarView = Utils.findRequiredViewAsType(source, R.id.list_item_helper_avatar, "field 'mAvatarView'", AvatarCircleView.class);
    target.mFirstView = Utils.findRequiredViewAsType(source, R.id.list_item_helper_primary_name, "field 'mFirstView'", TextView.class);
    target.mSecondView = Utils.findRequiredViewAsType(source, R.id.list_item_helper_secondary_name, "field 'mSecondView'", TextView.class);
    target.mPhoneView = Utils.findRequiredViewAsType(source, R.id.list_item_helper_phone, "field 'mPhoneView'", TextView.class);
    target.mEmailView = Utils.findRequiredViewAsType(source, R.id.list_item_helper_email, "field 'mEmailView'", TextView.class);
    target.mSelectable = Utils.findRequiredView(source, R.id.list_item_helper_selectable, "field 'mSelectable'");
  }

  @Override
  public void unbind() {
    ShareWithAdapter.ViewHolder target = this.target;
    // A second call finds target already null and throws instead of silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mAvatarView = null;
    target.mFirstView = null;
    target.mSecondView = null;
    target.mPhoneView = null;
    target.mEmailView = null;
    target.mSelectable = null;

    this.target = null;
  }
}
