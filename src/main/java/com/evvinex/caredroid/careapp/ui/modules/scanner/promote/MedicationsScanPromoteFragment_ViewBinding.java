/*
 * Links two views found in the source view to the fragment's click methods, using debouncing
 * listeners. unbind() detaches both listeners and clears the references, and it can run only once.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.promote;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class MedicationsScanPromoteFragment_ViewBinding implements Unbinder {
  public MedicationsScanPromoteFragment target;

  public View view7f0a06ba;

  public View view7f0a06bb;

  public MedicationsScanPromoteFragment_ViewBinding(final MedicationsScanPromoteFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks this id, so a missing button fails at bind time
    // and not on click.
    view = Utils.findRequiredView(source, R.id.module_medications_scan_promote_action, "method 'onScanMedicationsClickAsked'");
    view7f0a06ba = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onScanMedicationsClickAsked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.module_medications_scan_promote_action_no_thanks, "method 'onScanMedicationsNoThanksClickAsked'");
    view7f0a06bb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onScanMedicationsNoThanksClickAsked();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Listeners are detached before the fields are cleared, so the views no longer call into the
    // fragment.
    view7f0a06ba.setOnClickListener(null);
    view7f0a06ba = null;
    view7f0a06bb.setOnClickListener(null);
    view7f0a06bb = null;
  }
}
