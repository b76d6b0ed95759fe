package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.support.v7.widget.Toolbar;

/**
 * Binds and clears the fragment's view fields by id. Every field is required, so the layout must
 * contain all of these ids or inject throws.
 */
public class MedicationViewerFragment$$ViewInjector {
  /**
   * findRequiredView throws, naming the field in the given string, when the id is missing from
   * source.
   */
  public static void inject(Finder finder, final MedicationViewerFragment target, Object source) {
    // The fields must stay non-private for these direct assignments to compile.
    target.mActiveLabel = (TextView) finder.findRequiredView(source, R.id.module_medication_viewer_active_label, "field 'mActiveLabel'");
    target.mActiveTxt = (TextView) finder.findRequiredView(source, R.id.module_medication_viewer_active_value, "field 'mActiveTxt'");
    target.mWhatIsforSection = finder.findRequiredView(source, R.id.module_medication_viewer_whatisfor_section, "field 'mWhatIsforSection'");
    target.mWhatIsForTxt = (TextView) finder.findRequiredView(source, R.id.module_medication_viewer_whatisfor_value, "field 'mWhatIsForTxt'");
    target.mWhoPrecribedItSection = finder.findRequiredView(source, R.id.module_medication_viewer_who_precribed_it_section, "field 'mWhoPrecribedItSection'");
    target.mWhoPrecribedItTxt = (TextView) finder.findRequiredView(source, R.id.module_medication_viewer_who_precribed_it_value, "field 'mWhoPrecribedItTxt'");
    target.mRemarksSection = finder.findRequiredView(source, R.id.module_medication_viewer_remarks_section, "field 'mRemarksSection'");
    target.mRemarksTxt = (TextView) finder.findRequiredView(source, R.id.module_medication_viewer_remarks_value, "field 'mRemarksTxt'");
    target.mWhereGetItSection = finder.findRequiredView(source, R.id.module_medication_viewer_where_get_it_section, "field 'mWhereGetItSection'");
    target.mWhereGetItTxt = (TextView) finder.findRequiredView(source, R.id.module_medication_viewer_where_get_it_value, "field 'mWhereGetItTxt'");
    target.mWhereGetItPhoneSection = finder.findRequiredView(source, R.id.module_medication_viewer_where_get_it_phone_section, "field 'mWhereGetItPhoneSection'");
    target.mWhereGetItPhoneTxt = (TextView) finder.findRequiredView(source, R.id.module_medication_viewer_where_get_it_phone_value, "field 'mWhereGetItPhoneTxt'");
    target.mPrescribedNumberSection = finder.findRequiredView(source, R.id.module_medication_viewer_prescription_number_section, "field 'mPrescribedNumberSection'");
    target.mPrescribedNumberTxt = (TextView) finder.findRequiredView(source, R.id.module_medication_viewer_prescription_number_value, "field 'mPrescribedNumberTxt'");
    target.mPrescribedDateSection = finder.findRequiredView(source, R.id.module_medication_viewer_prescription_date_section, "field 'mPrescribedDateSection'");
    target.mPrescribedDateTxt = (TextView) finder.findRequiredView(source, R.id.module_medication_viewer_prescription_date_value, "field 'mPrescribedDateTxt'");
    target.mDrugExpirationSection = finder.findRequiredView(source, R.id.module_medication_viewer_drug_expiration_section, "field 'mDrugExpirationSection'");
    target.mDrugExpirationTxt = (TextView) finder.findRequiredView(source, R.id.module_medication_viewer_drug_expiration_value, "field 'mDrugExpirationTxt'");
    target.mQuantitySection = finder.findRequiredView(source, R.id.module_medication_viewer_quantity_section, "field 'mQuantitySection'");
    target.mQuantityTxt = (TextView) finder.findRequiredView(source, R.id.module_medication_viewer_quantity_value, "field 'mQuantityTxt'");
    target.mRefillLeftTxt = (TextView) finder.findRequiredView(source, R.id.module_medication_viewer_refill_left_value, "field 'mRefillLeftTxt'");
    target.mOrderedOnSection = finder.findRequiredView(source, R.id.module_medication_viewer_ordered_on_section, "field 'mOrderedOnSection'");
    target.mOrderedOnTxt = (TextView) finder.findRequiredView(source, R.id.module_medication_viewer_ordered_on_value, "field 'mOrderedOnTxt'");
    target.mLastFilledSection = finder.findRequiredView(source, R.id.module_medication_viewer_last_filled_section, "field 'mLastFilledSection'");
    target.mLastFilledTxt = (TextView) finder.findRequiredView(source, R.id.module_medication_viewer_last_filled_value, "field 'mLastFilledTxt'");
    target.mDateAddedSection = finder.findRequiredView(source, R.id.module_medication_viewer_date_added_section, "field 'mDateAddedSection'");
    target.mDateAddedTxt = (TextView) finder.findRequiredView(source, R.id.module_medication_viewer_date_added_value, "field 'mDateAddedTxt'");
    target.mDateChangedSection = finder.findRequiredView(source, R.id.module_medication_viewer_date_changed_section, "field 'mDateChangedSection'");
    target.mDateChangedTxt = (TextView) finder.findRequiredView(source, R.id.module_medication_viewer_date_changed_value, "field 'mDateChangedTxt'");
    target.mToolbar = (Toolbar) finder.findRequiredView(source, R.id.module_medication_viewer_toolbar, "field 'mToolbar'");
  }

  /**
   * Runs from ButterKnife.reset in onDestroyView. It nulls every field bound by inject, so any
   * view access after that point throws a NullPointerException.
   */
  public static void reset(MedicationViewerFragment target) {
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
