/*
 * Medicare card variant of the insurance edit form: it inflates its own layout into this
 * LinearLayout, copies an InsurancePlan into the inputs, writes the inputs back and decides
 * whether enough has been entered. refreshForm is the inbound path and fills the date and
 * checkboxes only while they are still blank or unchecked, so reloading a plan keeps what the user
 * picked. updateInsurancePlan is the outbound path and overwrites the plan fields from the current
 * view state. validateForm reads the inputs directly and uses the plan only for its photo fields.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatCheckBox
import com.evvinex.caredroid.ktx.inflate
import com.evvinex.caredroid.ktx.isNotPresent
import com.evvinex.caredroid.ktx.isPresent
import com.evvinex.caredroid.ktx.setTextIfEmpty

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.InsurancePlan
import com.evvinex.caredroid.careapp.ui.view.DatePickerView
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt
import com.google.android.material.textfield.TextInputEditText

class InsuranceEditMedicareCardForm : LinearLayout, InsuranceEditForm {

    val medicareIdContainer: TextInputLayoutExt
    val medicareId: TextInputEditText

    val effectiveDateContainer: TextInputLayoutExt
    val effectiveDate: DatePickerView

    val entitledToPartA: AppCompatCheckBox
    val entitledToPartB: AppCompatCheckBox

    val descriptionContainer: TextInputLayoutExt
    val description: TextInputEditText

    /**
     * Returns the form itself, so code holding only the InsuranceEditForm interface can place this
     * view in a layout.
     */
    override val formView: InsuranceEditMedicareCardForm
        get() = this

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Runs after whichever constructor's super call; inflating with attach set to true puts the
     * layout's children inside this view, which the findViewById lookups below depend on.
     */
    init {
        context.inflate(R.layout.layout_insurance_edit_medicare, this, true)
        medicareIdContainer = findViewById(R.id.module_insurance_edit_medicare_id_number_container)
        medicareId = findViewById(R.id.module_insurance_edit_medicare_id_number_edit)
        effectiveDateContainer = findViewById(R.id.module_insurance_edit_effective_date_container)
        effectiveDate = findViewById(R.id.module_insurance_edit_effective_date_picker)
        entitledToPartA = findViewById(R.id.module_insurance_edit_is_entitled_to_part_a)
        entitledToPartB = findViewById(R.id.module_insurance_edit_is_entitled_to_part_b)
        descriptionContainer = findViewById(R.id.module_insurance_edit_description_container)
        description = findViewById(R.id.module_insurance_edit_description_edit)
    }

    /* Functions */

    override fun refreshForm(insurancePlan: InsurancePlan) {
        medicareId.setTextIfEmpty(insurancePlan.medicareId)
        // The plan date is applied only when the picker holds no date and the plan has one, so a
        // date the user already picked survives a refresh.
        if (effectiveDate.dateStr.isNotPresent() && insurancePlan.effectiveOn.isPresent()) {
            effectiveDate.setDate(insurancePlan.effectiveOn)
        }
        // A null flag leaves the box alone, and a box that is already checked stays checked even
        // if the plan says false; for example, a checked box with medicarePartA = false remains
        // checked.
        insurancePlan.medicarePartA?.let { loadedPartA ->
            if (!entitledToPartA.isChecked) {
                entitledToPartA.isChecked = loadedPartA
            }
        }
        insurancePlan.medicarePartB?.let { loadedPartB ->
            if (!entitledToPartB.isChecked) {
                entitledToPartB.isChecked = loadedPartB
            }
        }
        description.setTextIfEmpty(insurancePlan.description)
    }

    override fun updateInsurancePlan(insurancePlan: InsurancePlan) {
        insurancePlan.medicareId = medicareIdContainer.trimmedText
        insurancePlan.effectiveOn = effectiveDate.dateStr
        // After saving, both Part flags are non-null, false when unchecked, even if the plan held
        // null before.
        insurancePlan.medicarePartA = entitledToPartA.isChecked
        insurancePlan.medicarePartB = entitledToPartB.isChecked
        insurancePlan.description = descriptionContainer.trimmedText
    }

    override fun validateForm(insurancePlan: InsurancePlan): Boolean {
        return when {
            // Any one filled input, checked box or photo is enough; for example, an empty form
            // with no photo gives false, while only Part B checked gives true.
            insurancePlan.frontPhotoUrl.isPresent() || insurancePlan.frontPhotoTemporaryUpload.isPresent() -> true
            medicareIdContainer.isNotEmpty() -> true
            effectiveDateContainer.isNotEmpty() -> true
            entitledToPartA.isChecked -> true
            entitledToPartB.isChecked -> true
            descriptionContainer.isNotEmpty() -> true
            else -> false
        }
    }
}
