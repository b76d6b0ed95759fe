/*
 * Connects an UploadsAdapter.ViewHolder to the views of one list row by looking each one up by id
 * in the source view. unbind clears those fields again so the holder stops referencing the row.
 */
package com.evvinex.caredroid.careapp.ui.modules.uploads;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class UploadsAdapter$ViewHolder_ViewBinding implements Unbinder {
  public UploadsAdapter.ViewHolder target;

  public UploadsAdapter$ViewHolder_ViewBinding(UploadsAdapter.ViewHolder target, View source) {
    this.target = target;

    // A required lookup fails at bind time if the view is missing or has another type; mStatus is
    // taken as a plain View.
    target.mHeading = Utils.findRequiredViewAsType(source, R.id.list_item_upload_heading, "field 'mHeading'", TextView.class);
    target.mBody = Utils.findRequiredViewAsType(source, R.id.list_item_upload_body, "field 'mBody'", TextView.class);
    target.mRoot = Utils.findRequiredViewAsType(source, R.id.list_item_upload_info_root, "field 'mRoot'", FrameLayout.class);
    target.mInfoBtn = Utils.findRequiredViewAsType(source, R.id.list_item_upload_info_button, "field 'mInfoBtn'", ImageButton.class);
    target.mStatus = Utils.findRequiredView(source, R.id.list_item_upload_status, "field 'mStatus'");
  }

  @Override
  public void unbind() {
    UploadsAdapter.ViewHolder target = this.target;
    // A second unbind fails, because the first one already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHeading = null;
    target.mBody = null;
    target.mRoot = null;
    target.mInfoBtn = null;
    target.mStatus = null;
  }
}
