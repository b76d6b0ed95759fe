/*
 * Connects CardCreateMedsList's layout to its click handler: the constructor finds the root and
 * call-to-action views, failing if either is missing, and gives both a debouncing listener that
 * calls onAddMedicationClickAsked, so a tap anywhere on the card opens the medications module.
 * unbind removes both listeners and drops the references, and a second unbind throws.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class CardCreateMedsList_ViewBinding implements Unbinder {
  private CardCreateMedsList target;

  private View rootView;

  private View ctaView;

  public CardCreateMedsList_ViewBinding(final CardCreateMedsList target, View source) {
    this.target = target;

    rootView = Utils.findRequiredView(source, R.id.card_create_meds_list_root, "method 'onAddMedicationClickAsked'");
    rootView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onAddMedicationClickAsked();
      }
    });
    ctaView = Utils.findRequiredView(source, R.id.card_create_meds_list_cta, "method 'onAddMedicationClickAsked'");
    ctaView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onAddMedicationClickAsked();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target = null;

    rootView.setOnClickListener(null);
    rootView = null;
    ctaView.setOnClickListener(null);
    ctaView = null;
  }
}
