/*
 * Binds the medication edit screen's widgets from a given root view onto a MedicationEditFragment
 * and undoes that binding later. The constructor first lets the base binding handle its own views.
 * It then looks up each widget by id, casts it and stores it on the fragment's fields. It also
 * wires two listeners: focus changes on the where-you-get-it field and clicks on the take-photos
 * card, each forwarded to a method on the fragment. unbind reverses all of this and may run only
 * once per binding; it clears the fragment's fields, detaches both listeners and finally lets the
 * base binding clear its part.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseEditFragment_ViewBinding;
import com.evvinex.caredroid.careapp.ui.view.CZTextInputLayoutSpinner;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.ui.view.DatePickerView;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt;

public class MedicationEditFragment_ViewBinding extends BaseEditFragment_ViewBinding {
  /**
   * Kept so unbind can reach the fragment's fields; it is set to null once unbound, which is what
   * the check in unbind uses to detect a second call.
   */
  public MedicationEditFragment target;

  /**
   * Holds the view that received the focus listener so unbind can detach it without another
   * lookup.
   */
  public View mWhereYouGetEditView;

  /**
   * Holds the card that received the click listener so unbind can remove it.
   */
  public View mTakePhotosCardView;

  /**
   * Every id looked up here must exist in source with the expected widget type; otherwise the
   * Utils lookup throws, and its message includes the quoted field description.
   */
  public MedicationEditFragment_ViewBinding(final MedicationEditFragment target, View source) {
    // The base binding runs first, so fields declared in the parent are bound before this class
    // binds its own.
    super(target, source);

    this.target = target;

    // findRequiredViewAsType finds the view and casts it in one step; plain findRequiredView is
    // used where the field is just a View.
    target.mScrollRootView = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_scroll_root, "field 'mScrollRootView'", ScrollView.class);
    target.mGeneralCardView = Utils.findRequiredView(source, R.id.module_medication_edit_general_card, "field 'mGeneralCardView'");
    target.mInfoCardView = Utils.findRequiredView(source, R.id.module_medication_edit_infos_card, "field 'mInfoCardView'");
    target.mPrescriptionCardView = Utils.findRequiredView(source, R.id.module_medication_edit_prescription_card, "field 'mPrescriptionCardView'");
    target.mPrescriptionCard2View = Utils.findRequiredView(source, R.id.module_medication_edit_prescription_card_2, "field 'mPrescriptionCard2View'");
    target.mNameEdit = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_name_edit, "field 'mNameEdit'", AutoCompleteTextView.class);
    target.mDosageEdit = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_dosage_edit, "field 'mDosageEdit'", ClearEditText.class);
    target.mInstructionEdit = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_instruction_edit, "field 'mInstructionEdit'", ClearEditText.class);
    target.mWhatIsForEdit = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_what_is_for_edit, "field 'mWhatIsForEdit'", ClearEditText.class);
    target.mWhoPrescribeEdit = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_who_prescribe_it_edit, "field 'mWhoPrescribeEdit'", AutoCompleteTextView.class);
    View view;
    // Looked up untyped first because the same reference is needed three times: for the cast
    // field, for the listener and for later removal in unbind.
    view = Utils.findRequiredView(source, R.id.module_medication_edit_where_you_get_it_edit, "field 'mWhereYouGetEdit' and method 'onWhereDidYouGetEditFocusChanged'");
    // The cast happens separately here so that a type mismatch still reports this field by name.
    target.mWhereYouGetEdit = Utils.castView(view, R.id.module_medication_edit_where_you_get_it_edit, "field 'mWhereYouGetEdit'", AutoCompleteTextView.class);
    mWhereYouGetEditView = view;
    // The listener captures the final constructor parameter rather than this.target. It would keep
    // calling the fragment after unbind, which is why unbind removes it explicitly.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View focusedView, boolean hasFocus) {
        target.onWhereDidYouGetEditFocusChanged(focusedView, hasFocus);
      }
    });
    target.mPhoneEdit = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_phone_edit_container, "field 'mPhoneEdit'", TextInputLayoutExt.class);
    target.mExpireOnPicker = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_property_expire_on_date_picker, "field 'mExpireOnPicker'", DatePickerView.class);
    target.mStartOnPicker = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_property_start_date_picker, "field 'mStartOnPicker'", DatePickerView.class);
    target.mEndOnPicker = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_property_end_date_picker, "field 'mEndOnPicker'", DatePickerView.class);
    target.mActiveCheck = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_property_active_check, "field 'mActiveCheck'", CheckBox.class);
    target.mNumberEdit = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_prescription_number_edit, "field 'mNumberEdit'", ClearEditText.class);
    target.mPrescribedOnDatePicker = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_prescription_date_picker, "field 'mPrescribedOnDatePicker'", DatePickerView.class);
    target.mQuantityEdit = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_prescription_quantity_edit, "field 'mQuantityEdit'", ClearEditText.class);
    target.mRefillLeftEdit = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_prescription_refills_left_edit, "field 'mRefillLeftEdit'", ClearEditText.class);
    target.mRefillExpireOnPicker = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_prescription_refill_expires_on_date_picker, "field 'mRefillExpireOnPicker'", DatePickerView.class);
    target.mRefillOrderedOnPicker = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_prescription_refill_ordered_on_date_picker, "field 'mRefillOrderedOnPicker'", DatePickerView.class);
    target.mWhenLastFilledPicker = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_prescription_refill_when_last_filled_date_picker, "field 'mWhenLastFilledPicker'", DatePickerView.class);
    target.mRemarksEdit = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_prescription_remarks_edit, "field 'mRemarksEdit'", ClearEditText.class);
    target.mEffectiveSpinner = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_property_effective_spinner, "field 'mEffectiveSpinner'", CZTextInputLayoutSpinner.class);
    // The card root is stored as a plain View because only its click behaviour is used.
    view = Utils.findRequiredView(source, R.id.module_medication_edit_take_photos_card, "field 'mTakePhotosBtonRoot' and method 'onTakePhotosCardClicked'");
    target.mTakePhotosBtonRoot = view;
    mTakePhotosCardView = view;
    // A debouncing listener ignores rapid repeat clicks, so a fast double tap does not open the
    // photo action twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onTakePhotosCardClicked();
      }
    });
    target.mTakePhotosBton = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_take_photos_pict, "field 'mTakePhotosBton'", ImageView.class);
    target.mLockedHeaderDescription = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_locked_header_description, "field 'mLockedHeaderDescription'", TextView.class);
    target.mLockedHeaderContactPharmacist = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_locked_header_contact_pharmacist, "field 'mLockedHeaderContactPharmacist'", SpannableTextView.class);
    target.mLockedRoot = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_locked_root, "field 'mLockedRoot'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // Copied to a local before this.target is cleared, so the fragment's fields can still be reset
    // below.
    MedicationEditFragment target = this.target;
    // A second unbind fails here instead of dereferencing a null target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field resets, so any call that re-enters unbind meets the exception
    // above.
    this.target = null;

    // Nulling the view fields stops the fragment from keeping the old view hierarchy alive after
    // its views are destroyed.
    target.mScrollRootView = null;
    target.mGeneralCardView = null;
    target.mInfoCardView = null;
    target.mPrescriptionCardView = null;
    target.mPrescriptionCard2View = null;
    target.mNameEdit = null;
    target.mDosageEdit = null;
    target.mInstructionEdit = null;
    target.mWhatIsForEdit = null;
    target.mWhoPrescribeEdit = null;
    target.mWhereYouGetEdit = null;
    target.mPhoneEdit = null;
    target.mExpireOnPicker = null;
    target.mStartOnPicker = null;
    target.mEndOnPicker = null;
    target.mActiveCheck = null;
    target.mNumberEdit = null;
    target.mPrescribedOnDatePicker = null;
    target.mQuantityEdit = null;
    target.mRefillLeftEdit = null;
    target.mRefillExpireOnPicker = null;
    target.mRefillOrderedOnPicker = null;
    target.mWhenLastFilledPicker = null;
    target.mRemarksEdit = null;
    target.mEffectiveSpinner = null;
    target.mTakePhotosBtonRoot = null;
    target.mTakePhotosBton = null;
    target.mLockedHeaderDescription = null;
    target.mLockedHeaderContactPharmacist = null;
    target.mLockedRoot = null;

    // Detaching the listeners ensures the destroyed views can no longer call into the fragment.
    mWhereYouGetEditView.setOnFocusChangeListener(null);
    mWhereYouGetEditView = null;
    mTakePhotosCardView.setOnClickListener(null);
    mTakePhotosCardView = null;

    // The base binding is cleared last, after everything this class added has been undone.
    super.unbind();
  }
}
