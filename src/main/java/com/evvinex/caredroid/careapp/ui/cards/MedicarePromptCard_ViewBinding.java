/*
 * Connects MedicarePromptCard to its inflated layout. It assigns the title TextView and puts
 * ButterKnife DebouncingOnClickListener instances on the yes and no views; each listener calls the
 * card's matching click method. The clicked views are kept so unbind can remove the listeners.
 * unbind also nulls the card's title field and throws IllegalStateException if called a second
 * time.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class MedicarePromptCard_ViewBinding implements Unbinder {
  public MedicarePromptCard target;

  public View viewEligibleYes;

  public View viewEligibleNo;

  public MedicarePromptCard_ViewBinding(final MedicarePromptCard target, View source) {
    this.target = target;

    View view;
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.medicare_prompt_card_title, "field 'mTitleView'", TextView.class);
    // findRequiredView throws when the id is missing from the layout; the description string names
    // the bound method in that error.
    view = Utils.findRequiredView(source, R.id.medicare_prompt_card_eligible_yes, "method 'onMedicareEligibleYesClickAsked'");
    viewEligibleYes = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMedicareEligibleYesClickAsked();
      }
    });
    view = Utils.findRequiredView(source, R.id.medicare_prompt_card_eligible_no, "method 'onMedicareEligibleNoClickAsked'");
    viewEligibleNo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMedicareEligibleNoClickAsked();
      }
    });
  }

  @Override
  public void unbind() {
    MedicarePromptCard target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;

    viewEligibleYes.setOnClickListener(null);
    viewEligibleYes = null;
    viewEligibleNo.setOnClickListener(null);
    viewEligibleNo = null;
  }
}
