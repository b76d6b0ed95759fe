/*
 * Binds the scan-status card's view fields from an inflated layout, wires its two buttons to the
 * fragment's click handlers, and undoes both on unbind. The constructor looks up each required id,
 * casting where the field type needs it, and keeps the two button views so unbind can remove their
 * listeners.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.MaterialProgressBar;

/**
 * Holds the target only between construction and unbind; a null target marks the bindings as
 * cleared.
 */
public class MedicationsCardScanStatus_ViewBinding implements Unbinder {
  private MedicationsCardScanStatus target;

  /**
   * The button views are kept separately because unbind nulls the target's fields before it
   * removes the listeners.
   */
  private View viewTryAgainBton;

  private View viewScanMedsBton;

  public MedicationsCardScanStatus_ViewBinding(final MedicationsCardScanStatus target,
      View source) {
    this.target = target;

    View view;
    target.mRootView = Utils.findRequiredView(source, R.id.medication_card_scan_root, "field 'mRootView'");
    target.mProcessingRootView = Utils.findRequiredView(source, R.id.medication_card_scan_processing_root, "field 'mProcessingRootView'");
    target.mProcessingTextView = Utils.findRequiredViewAsType(source, R.id.medication_card_scan_processing_text, "field 'mProcessingTextView'", TextView.class);
    target.mTryAgainIndicator = Utils.findRequiredView(source, R.id.medication_card_scan_processing_try_again_indicator_view, "field 'mTryAgainIndicator'");
    view = Utils.findRequiredView(source, R.id.medication_card_scan_processing_control_try_again_bton, "field 'mTryAgainBton' and method 'onTryAgainAsked'");
    target.mTryAgainBton = Utils.castView(view, R.id.medication_card_scan_processing_control_try_again_bton, "field 'mTryAgainBton'", TextView.class);
    viewTryAgainBton = view;
    // The debouncing listener forwards taps to the fragment's handler, which is why the fragment's
    // handler methods must stay non-private.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onTryAgainAsked();
      }
    });
    view = Utils.findRequiredView(source, R.id.medication_card_scan_processing_control_view_scan_meds_bton, "field 'mScanBtonView' and method 'onScanMedsClickAsked'");
    target.mScanBtonView = Utils.castView(view, R.id.medication_card_scan_processing_control_view_scan_meds_bton, "field 'mScanBtonView'", TextView.class);
    viewScanMedsBton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onScanMedsClickAsked();
      }
    });
    target.mProcessingIcon = Utils.findRequiredViewAsType(source, R.id.medication_card_scan_processing_icon, "field 'mProcessingIcon'", AppCompatImageView.class);
    target.mProcessingBar = Utils.findRequiredViewAsType(source, R.id.medication_card_scan_processing_bar, "field 'mProcessingBar'", MaterialProgressBar.class);
  }

  @Override
  public void unbind() {
    MedicationsCardScanStatus target = this.target;
    // A second unbind fails fast instead of silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.mProcessingRootView = null;
    target.mProcessingTextView = null;
    target.mTryAgainIndicator = null;
    target.mTryAgainBton = null;
    target.mScanBtonView = null;
    target.mProcessingIcon = null;
    target.mProcessingBar = null;

    // Listeners are removed, so the views no longer hold a reference back to the fragment through
    // the anonymous classes.
    viewTryAgainBton.setOnClickListener(null);
    viewTryAgainBton = null;
    viewScanMedsBton.setOnClickListener(null);
    viewScanMedsBton = null;
  }
}
