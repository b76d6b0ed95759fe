/*
 * Wires two views of DrugstorePharmacyCard, the card container and its call-to-action, to the same
 * onCardClicked method through debouncing listeners, without storing either view in the card.
 * unbind detaches both listeners once; calling it again throws.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public final class DrugstorePharmacyCard_ViewBinding implements Unbinder {
  private DrugstorePharmacyCard target;

  private View view2131755201;

  private View view2131755547;

  public DrugstorePharmacyCard_ViewBinding(final DrugstorePharmacyCard target, View source) {
    this.target = target;

    View view;
    // The container and the call-to-action share one handler, so a tap on either has the same
    // effect.
    view = Utils.findRequiredView(source, R.id.card_drugstore_pharmacy_container, "method 'onCardClicked'");
    view2131755201 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCardClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.card_drugstore_pharmacy_cta, "method 'onCardClicked'");
    view2131755547 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCardClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is checked and cleared directly on the field; the listeners are then removed from
    // the two views kept by this binder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131755201.setOnClickListener(null);
    view2131755201 = null;
    view2131755547.setOnClickListener(null);
    view2131755547 = null;
  }
}
