/*
 * Wires the two text views of an address suggestion row into the view holder's fields, and lets
 * unbind drop the reference to the holder.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class AddressEditText$AddressAdapter$ViewHolder_ViewBinding implements Unbinder {
  public AddressEditText.AddressAdapter.ViewHolder target;

  public AddressEditText$AddressAdapter$ViewHolder_ViewBinding(AddressEditText.AddressAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup fails with the quoted field description if the row lacks the id or the view has
    // another type.
    target.mPrimaryTextView = Utils.findRequiredViewAsType(source, R.id.result_text, "field 'mPrimaryTextView'", TextView.class);
    target.mSecondaryTextView = Utils.findRequiredViewAsType(source, R.id.result_text_secondary, "field 'mSecondaryTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    AddressEditText.AddressAdapter.ViewHolder target = this.target;
    // A second call throws, since the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSecondaryTextView = null;
  }
}
