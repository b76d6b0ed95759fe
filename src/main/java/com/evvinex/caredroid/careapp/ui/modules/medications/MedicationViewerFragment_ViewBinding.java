package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.widget.TextView;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.support.v7.widget.Toolbar;

/**
 * Binds and clears the fragment's view fields by id. Every field is required, so the layout must
 * contain all of these ids or inject throws.
 */
public class MedicationViewerFragment_ViewBinding implements Unbinder {
  /**
   * findRequiredView throws, naming the field in the given string, when the id is missing from
   * source.
   */
  private MedicationViewerFragment target;

  public MedicationViewerFragment_ViewBinding(final MedicationViewerFragment target, View source) {
    this.target = target;
    // The fields must stay non-private for these direct assignments to compile.
    target.mActiveLabel = (TextView) Utils.findRequiredView(source, R.id.module_medication_viewer_active_label, "field 'mActiveLabel'");
    target.mActiveTxt = (TextView) Utils.findRequiredView(source, R.id.module_medication_viewer_active_value, "field 'mActiveTxt'");
    target.mWhatIsforSection = Utils.findRequiredView(source, R.id.module_medication_viewer_whatisfor_section, "field 'mWhatIsforSection'");
    target.mWhatIsForTxt = (TextView) Utils.findRequiredView(source, R.id.module_medication_viewer_whatisfor_value, "field 'mWhatIsForTxt'");
    target.mWhoPrecribedItSection = Utils.findRequiredView(source, R.id.module_medication_viewer_who_precribed_it_section, "field 'mWhoPrecribedItSection'");
    target.mWhoPrecribedItTxt = (TextView) Utils.findRequiredView(source, R.id.module_medication_viewer_who_precribed_it_value, "field 'mWhoPrecribedItTxt'");
    target.mRemarksSection = Utils.findRequiredView(source, R.id.module_medication_viewer_remarks_section, "field 'mRemarksSection'");
    target.mRemarksTxt = (TextView) Utils.findRequiredView(source, R.id.module_medication_viewer_remarks_value, "field 'mRemarksTxt'");
    target.mWhereGetItSection = Utils.findRequiredView(source, R.id.module_medication_viewer_where_get_it_section, "field 'mWhereGetItSection'");
    target.mWhereGetItTxt = (TextView) Utils.findRequiredView(source, R.id.module_medication_viewer_where_get_it_value, "field 'mWhereGetItTxt'");
    target.mWhereGetItPhoneSection = Utils.findRequiredView(source, R.id.module_medication_viewer_where_get_it_phone_section, "field 'mWhereGetItPhoneSection'");
    target.mWhereGetItPhoneTxt = (TextView) Utils.findRequiredView(source, R.id.module_medication_viewer_where_get_it_phone_value, "field 'mWhereGetItPhoneTxt'");
    target.mPrescribedNumberSection = Utils.findRequiredView(source, R.id.module_medication_viewer_prescription_number_section, "field 'mPrescribedNumberSection'");
    target.mPrescribedNumberTxt = (TextView) Utils.findRequiredView(source, R.id.module_medication_viewer_prescription_number_value, "field 'mPrescribedNumberTxt'");
    target.mPrescribedDateSection = Utils.findRequiredView(source, R.id.module_medication_viewer_prescription_date_section, "field 'mPrescribedDateSection'");
    target.mPrescribedDateTxt = (TextView) Utils.findRequiredView(source, R.id.module_medication_viewer_prescription_date_value, "field 'mPrescribedDateTxt'");
    target.mDrugExpirationSection = Utils.findRequiredView(source, R.id.module_medication_viewer_drug_expiration_section, "field 'mDrugExpirationSection'");
    target.mDrugExpirationTxt = (TextView) Utils.findRequiredView(source, R.id.module_medication_viewer_drug_expiration_value, "field 'mDrugExpirationTxt'");
    target.mQuantitySection = Utils.findRequiredView(source, R.id.module_medication_viewer_quantity_section, "field 'mQuantitySection'");
    target.mQuantityTxt = (TextView) Utils.findRequiredView(source, R.id.module_medication_viewer_quantity_value, "field 'mQuantityTxt'");
    target.mRefillLeftTxt = (TextView) Utils.findRequiredView(source, R.id.module_medication_viewer_refill_left_value, "field 'mRefillLeftTxt'");
    target.mOrderedOnSection = Utils.findRequiredView(source, R.id.module_medication_viewer_ordered_on_section, "field 'mOrderedOnSection'");
    target.mOrderedOnTxt = (TextView) Utils.findRequiredView(source, R.id.module_medication_viewer_ordered_on_value, "field 'mOrderedOnTxt'");
    target.mLastFilledSection = Utils.findRequiredView(source, R.id.module_medication_viewer_last_filled_section, "field 'mLastFilledSection'");
    target.mLastFilledTxt = (TextView) Utils.findRequiredView(source, R.id.module_medication_viewer_last_filled_value, "field 'mLastFilledTxt'");
    target.mDateAddedSection = Utils.findRequiredView(source, R.id.module_medication_viewer_date_added_section, "field 'mDateAddedSection'");
    target.mDateAddedTxt = (TextView) Utils.findRequiredView(source, R.id.module_medication_viewer_date_added_value, "field 'mDateAddedTxt'");
    target.mDateChangedSection = Utils.findRequiredView(source, R.id.module_medication_viewer_date_changed_section, "field 'mDateChangedSection'");
    target.mDateChangedTxt = (TextView) Utils.findRequiredView(source, R.id.module_medication_viewer_date_changed_value, "field 'mDateChangedTxt'");
    target.mToolbar = (Toolbar) Utils.findRequiredView(source, R.id.module_medication_viewer_toolbar, "field 'mToolbar'");
  }

  /**
   * Runs from unbind() in onDestroyView. It nulls every field bound by the constructor, so any
   * view access after that point throws a NullPointerException.
   */
  @Override
  public void unbind() {
    MedicationViewerFragment target = this.target;
    // mContent is not bound here and is not cleared by reset.
    target.mActiveLabel = null;
    target.mActiveTxt = null;
    target.mWhatIsforSection = null;
    target.mWhatIsForTxt = null;
    target.mWhoPrecribedItSection = null;
    target.mWhoPrecribedItTxt = null;
    target.mRemarksSection = null;
    target.mRemarksTxt = null;
    target.mWhereGetItSection = null;
    target.mWhereGetItTxt = null;
    target.mWhereGetItPhoneSection = null;
    target.mWhereGetItPhoneTxt = null;
    target.mPrescribedNumberSection = null;
    target.mPrescribedNumberTxt = null;
    target.mPrescribedDateSection = null;
    target.mPrescribedDateTxt = null;
    target.mDrugExpirationSection = null;
    target.mDrugExpirationTxt = null;
    target.mQuantitySection = null;
    target.mQuantityTxt = null;
    target.mRefillLeftTxt = null;
    target.mOrderedOnSection = null;
    target.mOrderedOnTxt = null;
    target.mLastFilledSection = null;
    target.mLastFilledTxt = null;
    target.mDateAddedSection = null;
    target.mDateAddedTxt = null;
    target.mDateChangedSection = null;
    target.mDateChangedTxt = null;
    target.mToolbar = null;
  }
}
