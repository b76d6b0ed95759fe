/*
 * Connects a BelovedsAdapter.ViewHolder to its row layout: the constructor finds the name, avatar,
 * own-profile indicator and checkmark views under the given root and stores them in the holder's
 * fields, and unbind clears them again. Each lookup goes through Utils.findRequiredViewAsType, so
 * a missing id or a view of the wrong class fails when the holder is created, and the quoted field
 * name identifies which one.
 */
package com.evvinex.caredroid.careapp.ui.common.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.AvatarProgressCircleView;

public class BelovedsAdapter$ViewHolder_ViewBinding implements Unbinder {
  public BelovedsAdapter.ViewHolder target;

  public BelovedsAdapter$ViewHolder_ViewBinding(BelovedsAdapter.ViewHolder target, View source) {
    this.target = target;

    target.mName = Utils.findRequiredViewAsType(source, R.id.list_item_beloved_name, "field 'mName'", TextView.class);
    target.mAvatar = Utils.findRequiredViewAsType(source, R.id.list_item_beloved_avatar, "field 'mAvatar'", AvatarProgressCircleView.class);
    target.mYourProfileIndicator = Utils.findRequiredViewAsType(source, R.id.list_item_beloved_your_profile_indicator, "field 'mYourProfileIndicator'", TextView.class);
    target.mCheckMark = Utils.findRequiredViewAsType(source, R.id.list_item_beloved_checkmark, "field 'mCheckMark'", ImageView.class);
  }

  @Override
  public void unbind() {
    BelovedsAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mName = null;
    target.mAvatar = null;
    target.mYourProfileIndicator = null;
    target.mCheckMark = null;
  }
}
