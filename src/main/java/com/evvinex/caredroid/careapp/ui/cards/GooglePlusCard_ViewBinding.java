/*
 * Binds GooglePlusCard's two view fields from the inflated source view and clears them on unbind.
 * findRequiredViewAsType fails during construction when a view is missing or has the wrong type.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.google.android.gms.plus.PlusOneButton;

public class GooglePlusCard_ViewBinding implements Unbinder {
  public GooglePlusCard target;

  @UiThread
  public GooglePlusCard_ViewBinding(GooglePlusCard target, View source) {
    this.target = target;

    target.mPlusRoot = Utils.findRequiredViewAsType(source, R.id.google_plus_card_one_root, "field 'mPlusRoot'", ViewGroup.class);
    target.mPlusOneButton = Utils.findRequiredViewAsType(source, R.id.google_plus_card_one_plus_one_bton, "field 'mPlusOneButton'", PlusOneButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GooglePlusCard target = this.target;
    // A second unbind throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the card's references to the old view hierarchy.
    target.mPlusRoot = null;
    target.mPlusOneButton = null;
  }
}
