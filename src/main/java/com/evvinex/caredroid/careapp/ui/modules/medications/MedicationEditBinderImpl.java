/*
 * Wires a medication edit layout's views into typed fields and, on each binding pass, registers
 * visibility constraints for them with MedicationEditFragmentConstraintBinder. The constructor
 * maps the inflated view tree into a 53-slot array and hands the slots to the MedicationEditBinder
 * superclass. It then clears the mapped views' tags and calls invalidateAll, which sets the single
 * dirty bit and requests a rebind. executeBindings later takes and clears the flags under the
 * object lock. When that bit is set, it passes each container to the static pharmacy or
 * short-editor helpers with a fixed show value, so every pass issues the same calls.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.view.View;

public class MedicationEditBinderImpl extends MedicationEditBinder  {
    /**
     * Set to null in the static block, so mapBindings receives no table of included layouts.
     */
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps the resource id of each view that has an id but no binding expression to its slot in
     * the bindings array; here those slots run from 24 through 52.
     */
    public static final android.util.SparseIntArray sViewsWithIds;
    static
    {
        sIncludes = null;
        // Each put pairs an R.id with a fixed slot, and the constructor's super call reads those
        // same indices. Changing a number here without the matching cast there hands the
        // superclass the wrong view. Example: the dosage edit id maps to 32, and bindings[32] is
        // cast to ClearEditText as the third view argument.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.evvinex.caredroid.careapp.R.id.module_medication_edit_control_view, 24);
        sViewsWithIds.put(com.evvinex.caredroid.careapp.R.id.module_medication_edit_scroll_root, 25);
        sViewsWithIds.put(com.evvinex.caredroid.careapp.R.id.module_medication_edit_locked_header_contact_pharmacist, 26);
        sViewsWithIds.put(com.evvinex.caredroid.careapp.R.id.module_medication_edit_take_photos_pict, 27);
        sViewsWithIds.put(com.evvinex.caredroid.careapp.R.id.module_medication_edit_take_photos_label, 28);
        sViewsWithIds.put(com.evvinex.caredroid.careapp.R.id.module_medication_edit_name_container, 29);
        sViewsWithIds.put(com.evvinex.caredroid.careapp.R.id.module_medication_edit_name_edit, 30);
        sViewsWithIds.put(com.evvinex.caredroid.careapp.R.id.module_medication_edit_dosage_container, 31);
        sViewsWithIds.put(com.evvinex.caredroid.careapp.R.id.module_medication_edit_dosage_edit, 32);
        sViewsWithIds.put(com.evvinex.caredroid.careapp.R.id.module_medication_edit_infos_card, 33);
        sViewsWithIds.put(com.evvinex.caredroid.careapp.R.id.module_medication_edit_instruction_edit, 34);
        sViewsWithIds.put(com.evvinex.caredroid.careapp.R.id.module_medication_edit_what_is_for_container, 35);
        sViewsWithIds.put(com.evvinex.caredroid.careapp.R.id.module_medication_edit_what_is_for_edit, 36);
        sViewsWithIds.put(com.evvinex.caredroid.careapp.R.id.module_medication_edit_who_prescribe_it_edit, 37);
        sViewsWithIds.put(com.evvinex.caredroid.careapp.R.id.module_medication_edit_where_you_get_it_edit, 38);
        sViewsWithIds.put(com.evvinex.caredroid.careapp.R.id.module_medication_edit_phone_edit, 39);
        sViewsWithIds.put(com.evvinex.caredroid.careapp.R.id.module_medication_edit_property_effective_spinner, 40);
        sViewsWithIds.put(com.evvinex.caredroid.careapp.R.id.module_medication_edit_prescription_remarks_edit, 41);
        sViewsWithIds.put(com.evvinex.caredroid.careapp.R.id.module_medication_edit_property_expire_on_date_picker, 42);
        sViewsWithIds.put(com.evvinex.caredroid.careapp.R.id.module_medication_edit_property_start_date_picker, 43);
        sViewsWithIds.put(com.evvinex.caredroid.careapp.R.id.module_medication_edit_property_end_date_picker, 44);
        sViewsWithIds.put(com.evvinex.caredroid.careapp.R.id.module_medication_edit_prescription_number_container, 45);
        sViewsWithIds.put(com.evvinex.caredroid.careapp.R.id.module_medication_edit_prescription_number_edit, 46);
        sViewsWithIds.put(com.evvinex.caredroid.careapp.R.id.module_medication_edit_prescription_date_picker, 47);
        sViewsWithIds.put(com.evvinex.caredroid.careapp.R.id.module_medication_edit_prescription_quantity_edit, 48);
        sViewsWithIds.put(com.evvinex.caredroid.careapp.R.id.module_medication_edit_prescription_refills_left_edit, 49);
        sViewsWithIds.put(com.evvinex.caredroid.careapp.R.id.module_medication_edit_prescription_refill_expires_on_date_picker, 50);
        sViewsWithIds.put(com.evvinex.caredroid.careapp.R.id.module_medication_edit_prescription_refill_ordered_on_date_picker, 51);
        sViewsWithIds.put(com.evvinex.caredroid.careapp.R.id.module_medication_edit_prescription_refill_when_last_filled_date_picker, 52);
    }
    /**
     * The layout's root, taken from slot 0; it is not passed to the superclass and only has its
     * tag cleared.
     */
    public final android.widget.RelativeLayout mboundView0;
    /**
     * Starts with every bit set, so hasPendingBindings reports true even before the constructor's
     * invalidateAll narrows the flags to the one bit executeBindings checks.
     */
    public long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * Builds the view array with 53 slots and delegates to the three-argument constructor. Slot 0
     * holds the root and slots 24 to 52 come from sViewsWithIds; the remaining slots are filled
     * from views the layout marks for binding.
     */
    public MedicationEditBinderImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 53, sIncludes, sViewsWithIds));
    }
    public MedicationEditBinderImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the count of observable local fields, which is why onFieldChange has nothing to
        // handle. Each slot is cast to the type the superclass parameter expects, so a slot
        // holding a different view type fails here with ClassCastException.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[24]
            , (com.google.android.material.textfield.TextInputLayout) bindings[31]
            , (com.evvinex.caredroid.careapp.ui.view.ClearEditText) bindings[32]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[33]
            , (com.google.android.material.textfield.TextInputLayout) bindings[5]
            , (com.evvinex.caredroid.careapp.ui.view.ClearEditText) bindings[34]
            , (com.evvinex.caredroid.careapp.ui.view.SpannableTextView) bindings[26]
            , (android.widget.TextView) bindings[2]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.TextView) bindings[23]
            , (com.google.android.material.textfield.TextInputLayout) bindings[29]
            , (android.widget.AutoCompleteTextView) bindings[30]
            , (com.evvinex.caredroid.careapp.ui.view.PhoneNumberEditText) bindings[39]
            , (com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt) bindings[8]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.LinearLayout) bindings[16]
            , (com.evvinex.caredroid.careapp.ui.view.DatePickerView) bindings[47]
            , (com.google.android.material.textfield.TextInputLayout) bindings[17]
            , (com.google.android.material.textfield.TextInputLayout) bindings[45]
            , (com.evvinex.caredroid.careapp.ui.view.ClearEditText) bindings[46]
            , (com.google.android.material.textfield.TextInputLayout) bindings[18]
            , (com.evvinex.caredroid.careapp.ui.view.ClearEditText) bindings[48]
            , (com.evvinex.caredroid.careapp.ui.view.DatePickerView) bindings[50]
            , (com.google.android.material.textfield.TextInputLayout) bindings[20]
            , (com.evvinex.caredroid.careapp.ui.view.DatePickerView) bindings[51]
            , (com.google.android.material.textfield.TextInputLayout) bindings[21]
            , (com.evvinex.caredroid.careapp.ui.view.DatePickerView) bindings[52]
            , (com.google.android.material.textfield.TextInputLayout) bindings[22]
            , (com.google.android.material.textfield.TextInputLayout) bindings[19]
            , (com.evvinex.caredroid.careapp.ui.view.ClearEditText) bindings[49]
            , (com.evvinex.caredroid.careapp.ui.view.ClearEditText) bindings[41]
            , (com.google.android.material.textfield.TextInputLayout) bindings[10]
            , (android.widget.CheckBox) bindings[11]
            , (com.evvinex.caredroid.careapp.ui.view.CZTextInputLayoutSpinner) bindings[40]
            , (com.google.android.material.textfield.TextInputLayout) bindings[9]
            , (com.evvinex.caredroid.careapp.ui.view.DatePickerView) bindings[44]
            , (com.google.android.material.textfield.TextInputLayout) bindings[15]
            , (com.evvinex.caredroid.careapp.ui.view.DatePickerView) bindings[42]
            , (com.google.android.material.textfield.TextInputLayout) bindings[13]
            , (com.google.android.material.textfield.TextInputLayout) bindings[14]
            , (com.evvinex.caredroid.careapp.ui.view.DatePickerView) bindings[43]
            , (android.widget.ScrollView) bindings[25]
            , (android.widget.FrameLayout) bindings[3]
            , (android.widget.TextView) bindings[28]
            , (android.widget.ImageView) bindings[27]
            , (com.google.android.material.textfield.TextInputLayout) bindings[35]
            , (com.evvinex.caredroid.careapp.ui.view.ClearEditText) bindings[36]
            , (com.google.android.material.textfield.TextInputLayout) bindings[7]
            , (android.widget.AutoCompleteTextView) bindings[38]
            , (com.google.android.material.textfield.TextInputLayout) bindings[6]
            , (android.widget.AutoCompleteTextView) bindings[37]
            );
        // Slot 0 is the root view given to mapBindings, cast here to RelativeLayout.
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the binding tags that mapBindings read from these views, leaving their tags null
        // for other code; this runs after the superclass has stored its references.
        this.mboundView0.setTag(null);
        this.moduleMedicationEditGeneralCard.setTag(null);
        this.moduleMedicationEditInstructionContainer.setTag(null);
        this.moduleMedicationEditLockedHeaderDescription.setTag(null);
        this.moduleMedicationEditLockedRoot.setTag(null);
        this.moduleMedicationEditManagedByCz.setTag(null);
        this.moduleMedicationEditPhoneEditContainer.setTag(null);
        this.moduleMedicationEditPrescriptionCard.setTag(null);
        this.moduleMedicationEditPrescriptionCard2.setTag(null);
        this.moduleMedicationEditPrescriptionDatePickerContainer.setTag(null);
        this.moduleMedicationEditPrescriptionQuantityContainer.setTag(null);
        this.moduleMedicationEditPrescriptionRefillExpiresOnDatePickerContainer.setTag(null);
        this.moduleMedicationEditPrescriptionRefillOrderedOnDatePickerContainer.setTag(null);
        this.moduleMedicationEditPrescriptionRefillWhenLastFilledDatePickerContainer.setTag(null);
        this.moduleMedicationEditPrescriptionRefillsLeftContainer.setTag(null);
        this.moduleMedicationEditPrescriptionRemarksEditContainer.setTag(null);
        this.moduleMedicationEditPropertyActiveCheck.setTag(null);
        this.moduleMedicationEditPropertyEffectiveSpinnerContainer.setTag(null);
        this.moduleMedicationEditPropertyEndDatePickerContainer.setTag(null);
        this.moduleMedicationEditPropertyExpireOnDatePickerContainer.setTag(null);
        this.moduleMedicationEditPropertyStartDateContainer.setTag(null);
        this.moduleMedicationEditTakePhotosCard.setTag(null);
        this.moduleMedicationEditWhereYouGetItContainer.setTag(null);
        this.moduleMedicationEditWhoPrescribeItContainer.setTag(null);
        // Records this binding on the root view so it can be found from that view later.
        setRootTag(root);
        // Schedules the first pass; executeBindings only does work while bit 0x1 is set, and this
        // call guarantees it is.
        invalidateAll();
    }

    /**
     * Resets the flags to exactly bit 0x1, dropping any other bits, then asks for executeBindings
     * to be scheduled.
     */
    @Override
    public void invalidateAll() {
        // The flags are read and written under this object's lock here, in hasPendingBindings and
        // in executeBindings, so a reset cannot interleave with the snapshot-and-clear there.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Returns true while any dirty bit is set, from construction until executeBindings takes the
     * flags.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
            return variableSet;
    }

    /**
     * With zero observable fields registered, a field change never marks this binding dirty.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Applies the visibility constraints for this layout; each invalidateAll leads to one pass
     * that does the work.
     */
    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock so that an invalidateAll arriving during the calls
        // below sets the bit again and causes another pass rather than being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Bit 0x1 is the only flag this binding tests; any other bits left from the all-ones
        // initial value are simply cleared by the snapshot.
        if ((dirtyFlags & 0x1L) != 0) {

            // All show values are constants, so every pass registers the same constraints on the
            // same views. Each call throws IllegalStateException if the view has no id. Example:
            // the general card gets the pair ("locked_by_pharmacy", "false") and no short-editor
            // constraint.
            com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForPharmacyMedication(this.moduleMedicationEditGeneralCard, false);
            com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForPharmacyMedication(this.moduleMedicationEditInstructionContainer, false);
            // The locked header description, locked root and managed-by view are the only views
            // registered with show set to true, all under the pharmacy type.
            com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForPharmacyMedication(this.moduleMedicationEditLockedHeaderDescription, true);
            com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForPharmacyMedication(this.moduleMedicationEditLockedRoot, true);
            com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForPharmacyMedication(this.moduleMedicationEditManagedByCz, true);
            com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForPharmacyMedication(this.moduleMedicationEditPhoneEditContainer, false);
            // Views that receive both calls register the pharmacy constraint first and the
            // short-editor one second. Whether the second merges into the first entry or is added
            // separately is decided by ViewConstraint equality inside addConstraint.
            com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForShortEditor(this.moduleMedicationEditPhoneEditContainer, false);
            com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForPharmacyMedication(this.moduleMedicationEditPrescriptionCard, false);
            com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForShortEditor(this.moduleMedicationEditPrescriptionCard, false);
            com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForPharmacyMedication(this.moduleMedicationEditPrescriptionCard2, false);
            com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForShortEditor(this.moduleMedicationEditPrescriptionCard2, false);
            // From here the prescription detail containers get only a short-editor constraint,
            // each with show set to false.
            com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForShortEditor(this.moduleMedicationEditPrescriptionDatePickerContainer, false);
            com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForShortEditor(this.moduleMedicationEditPrescriptionQuantityContainer, false);
            com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForShortEditor(this.moduleMedicationEditPrescriptionRefillExpiresOnDatePickerContainer, false);
            com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForShortEditor(this.moduleMedicationEditPrescriptionRefillOrderedOnDatePickerContainer, false);
            com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForShortEditor(this.moduleMedicationEditPrescriptionRefillWhenLastFilledDatePickerContainer, false);
            com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForShortEditor(this.moduleMedicationEditPrescriptionRefillsLeftContainer, false);
            com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForShortEditor(this.moduleMedicationEditPrescriptionRemarksEditContainer, false);
            // The active checkbox and the effective spinner container receive both constraint
            // types, each with show set to false.
            com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForPharmacyMedication(this.moduleMedicationEditPropertyActiveCheck, false);
            com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForShortEditor(this.moduleMedicationEditPropertyActiveCheck, false);
            com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForPharmacyMedication(this.moduleMedicationEditPropertyEffectiveSpinnerContainer, false);
            com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForShortEditor(this.moduleMedicationEditPropertyEffectiveSpinnerContainer, false);
            com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForShortEditor(this.moduleMedicationEditPropertyEndDatePickerContainer, false);
            com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForShortEditor(this.moduleMedicationEditPropertyExpireOnDatePickerContainer, false);
            com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForShortEditor(this.moduleMedicationEditPropertyStartDateContainer, false);
            // The take-photos card gets only the short-editor constraint, with no pharmacy
            // constraint.
            com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForShortEditor(this.moduleMedicationEditTakePhotosCard, false);
            com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForPharmacyMedication(this.moduleMedicationEditWhereYouGetItContainer, false);
            com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForShortEditor(this.moduleMedicationEditWhereYouGetItContainer, false);
            com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForPharmacyMedication(this.moduleMedicationEditWhoPrescribeItContainer, false);
            com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForShortEditor(this.moduleMedicationEditWhoPrescribeItContainer, false);
        }
    }
}
