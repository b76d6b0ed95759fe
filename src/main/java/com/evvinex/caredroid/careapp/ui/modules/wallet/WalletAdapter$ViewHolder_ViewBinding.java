/*
 * Binds the three views of a wallet card row into a WalletAdapter.ViewHolder and clears them again
 * on unbind.
 */
package com.evvinex.caredroid.careapp.ui.modules.wallet;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class WalletAdapter$ViewHolder_ViewBinding implements Unbinder {
  public WalletAdapter.ViewHolder target;

  public WalletAdapter$ViewHolder_ViewBinding(WalletAdapter.ViewHolder target, View view) {
    this.target = target;

    // Each lookup fails with an exception naming the quoted field if the id is missing or the view
    // has another type.
    target.mCardLabel = Utils.findRequiredViewAsType(view, R.id.list_item_wallet_card_label, "field 'mCardLabel'", TextView.class);
    target.mDescription = Utils.findRequiredViewAsType(view, R.id.list_item_wallet_card_description, "field 'mDescription'", TextView.class);
    target.mCardImage = Utils.findRequiredViewAsType(view, R.id.list_item_wallet_card_image, "field 'mCardImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    WalletAdapter.ViewHolder target = this.target;
    // A second unbind throws instead of doing nothing. target is nulled before the fields, so the
    // binding keeps no reference to the holder afterward.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCardLabel = null;
    target.mDescription = null;
    target.mCardImage = null;
  }
}
