/*
 * Attaches a debouncing click listener to the free-analysis call to action that calls
 * onMedicareFreeAnalysisCtaClickAsked, and unbind removes it again. A second call to unbind throws
 * IllegalStateException.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class MedicareFreeAnalysisCard_ViewBinding implements Unbinder {
  public MedicareFreeAnalysisCard target;

  /**
   * Kept only so that unbind can clear the listener it installed.
   */
  public View view7f0a03a0;

  public MedicareFreeAnalysisCard_ViewBinding(final MedicareFreeAnalysisCard target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.medicare_free_analysis_card_cta, "method 'onMedicareFreeAnalysisCtaClickAsked'");
    view7f0a03a0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMedicareFreeAnalysisCtaClickAsked();
      }
    });
  }

  @Override
  public void unbind() {
    MedicareFreeAnalysisCard target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    view7f0a03a0.setOnClickListener(null);
    view7f0a03a0 = null;
  }
}
