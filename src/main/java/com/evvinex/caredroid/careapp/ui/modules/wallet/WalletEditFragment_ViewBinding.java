/*
 * Binds the two image frames, two image views and the description field of the wallet edit screen
 * into WalletEditFragment, on top of the base edit fragment's own bindings, and clears them on
 * unbind.
 */
package com.evvinex.caredroid.careapp.ui.modules.wallet;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseEditFragment_ViewBinding;
import com.google.android.material.textfield.TextInputEditText;

public class WalletEditFragment_ViewBinding extends BaseEditFragment_ViewBinding {
  public WalletEditFragment target;

  public WalletEditFragment_ViewBinding(WalletEditFragment target, View source) {
    // The base binding runs first, so the shared fields are set before these five.
    super(target, source);

    this.target = target;

    target.mFrontRoot = Utils.findRequiredViewAsType(source, R.id.module_wallet_card_front_root, "field 'mFrontRoot'", FrameLayout.class);
    target.mFrontImage = Utils.findRequiredViewAsType(source, R.id.module_wallet_card_front_img, "field 'mFrontImage'", ImageView.class);
    target.mBackRoot = Utils.findRequiredViewAsType(source, R.id.module_wallet_card_back_root, "field 'mBackRoot'", FrameLayout.class);
    target.mBackImage = Utils.findRequiredViewAsType(source, R.id.module_wallet_card_back_img, "field 'mBackImage'", ImageView.class);
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.module_wallet_card_description, "field 'mDescription'", TextInputEditText.class);
  }

  @Override
  public void unbind() {
    WalletEditFragment target = this.target;
    // A second unbind throws; target is cleared before the fields so nothing keeps the fragment
    // afterward.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFrontRoot = null;
    target.mFrontImage = null;
    target.mBackRoot = null;
    target.mBackImage = null;
    target.mDescription = null;

    // Runs last, so the base class clears its own bindings only after this class's five fields are
    // nulled.
    super.unbind();
  }
}
