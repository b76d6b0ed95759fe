/*
 * Looks up the avatar, name and check views of a picker row by id and stores them on the given
 * ViewHolder, then clears those fields on unbind so the holder no longer references the row's
 * views.
 */
package com.evvinex.caredroid.careapp.ui.common;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;

public class HelperPickerDialogFragment$ViewHolder_ViewBinding implements Unbinder {
  public HelperPickerDialogFragment.ViewHolder target;

  public HelperPickerDialogFragment$ViewHolder_ViewBinding(HelperPickerDialogFragment.ViewHolder target,
      View source) {
    this.target = target;

    target.mAvatar = Utils.findRequiredViewAsType(source, R.id.list_item_helper_picker_avatar, "field 'mAvatar'", AvatarCircleView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.list_item_helper_picker_name, "field 'mName'", TextView.class);
    target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.list_item_helper_picker_check, "field 'mCheckBox'", CheckedTextView.class);
  }

  @Override
  public void unbind() {
    HelperPickerDialogFragment.ViewHolder target = this.target;
    // The target is nulled just below, so calling unbind a second time reaches this check and
    // throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the holder's fields drops its references to the row views.
    target.mAvatar = null;
    target.mName = null;
    target.mCheckBox = null;
  }
}
