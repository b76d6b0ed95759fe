package com.evvinex.caredroid.careapp.ui.modules.medications.details;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;

public class MedicationViewerTabRefillInfo_ViewBinding implements Unbinder {
  public MedicationViewerTabRefillInfo target;

  public View refillView;

  public View callView;

  public MedicationViewerTabRefillInfo_ViewBinding(final MedicationViewerTabRefillInfo target, View source) {
    this.target = target;

    View view;
    target.mScrollRoot = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_refill_scroll_root, "field 'mScrollRoot'", NestedScrollView.class);
    view = Utils.findRequiredView(source, R.id.module_medication_viewer_tab_refill_refill_medication, "field 'mRefillMedication' and method 'onRefillClickAsked'");
    target.mRefillMedication = Utils.castView(view, R.id.module_medication_viewer_tab_refill_refill_medication, "field 'mRefillMedication'", TextView.class);
    refillView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onRefillClickAsked();
      }
    });
    target.mMedRefillRoot = Utils.findRequiredView(source, R.id.module_medication_viewer_tab_refill_med_refill_root, "field 'mMedRefillRoot'");
    target.mAutoRefillStatus = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_refill_auto_refill_status, "field 'mAutoRefillStatus'", TextView.class);
    target.mFilledBy = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_refill_filled_by, "field 'mFilledBy'", TextView.class);
    view = Utils.findRequiredView(source, R.id.module_medication_viewer_tab_refill_call_your_pharmacist, "field 'mCallYourPharmacist' and method 'onCallPharmacy'");
    target.mCallYourPharmacist = Utils.castView(view, R.id.module_medication_viewer_tab_refill_call_your_pharmacist, "field 'mCallYourPharmacist'", TextView.class);
    callView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCallPharmacy();
      }
    });
    target.mPharmacyPhone = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_refill_pharmacy_phone, "field 'mPharmacyPhone'", SpannableTextView.class);
    target.mLastFilledText = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_refill_last_filled_text, "field 'mLastFilledText'", TextView.class);
    target.mExpiresOn = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_refill_expires_on, "field 'mExpiresOn'", TextView.class);
    target.mLastOrderedOnText = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_refill_last_ordered_on_text, "field 'mLastOrderedOnText'", TextView.class);
    target.mCreatedOn = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_refill_created_on, "field 'mCreatedOn'", TextView.class);
    target.mEditedOn = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_refill_edited_on, "field 'mEditedOn'", TextView.class);
    target.mPharmacyRoot = Utils.findRequiredView(source, R.id.module_medication_viewer_tab_refill_pharmacy_root, "field 'mPharmacyRoot'");
    target.mPrescribedBy = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_refill_prescribed_by, "field 'mPrescribedBy'", TextView.class);
    target.mRxAndQuantity = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_refill_rx_and_quantity, "field 'mRxAndQuantity'", TextView.class);
    target.mRefillInitiatedAt = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_refill_refill_initiated_at, "field 'mRefillInitiatedAt'", TextView.class);
    target.mPrescriptionWrittenOn = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_refill_prescription_written_on, "field 'mPrescriptionWrittenOn'", TextView.class);
    target.mHistoryRoot = Utils.findRequiredView(source, R.id.module_medication_viewer_tab_refill_history_root, "field 'mHistoryRoot'");
    target.mRefillReminderRoot = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_refill_refill_reminder_root, "field 'mRefillReminderRoot'", LinearLayout.class);
    target.mFootnote = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_refill_footnote, "field 'mFootnote'", TextView.class);
  }

  @Override
  public void unbind() {
    MedicationViewerTabRefillInfo target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mScrollRoot = null;
    target.mRefillMedication = null;
    target.mMedRefillRoot = null;
    target.mAutoRefillStatus = null;
    target.mFilledBy = null;
    target.mCallYourPharmacist = null;
    target.mPharmacyPhone = null;
    target.mLastFilledText = null;
    target.mExpiresOn = null;
    target.mLastOrderedOnText = null;
    target.mCreatedOn = null;
    target.mEditedOn = null;
    target.mPharmacyRoot = null;
    target.mPrescribedBy = null;
    target.mRxAndQuantity = null;
    target.mRefillInitiatedAt = null;
    target.mPrescriptionWrittenOn = null;
    target.mHistoryRoot = null;
    target.mRefillReminderRoot = null;
    target.mFootnote = null;

    refillView.setOnClickListener(null);
    refillView = null;
    callView.setOnClickListener(null);
    callView = null;
  }
}
