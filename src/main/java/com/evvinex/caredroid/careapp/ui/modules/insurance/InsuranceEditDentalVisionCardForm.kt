/*
 * Provides the edit form for a dental or vision insurance card: a LinearLayout that inflates its
 * own layout and binds six input fields, each paired with its TextInputLayoutExt container. The
 * caller uses it through the InsuranceEditForm interface. refreshForm copies values from an
 * InsurancePlan into the fields, updateInsurancePlan writes the field values back into the plan,
 * and validateForm decides whether the plan holds enough to save. Because refreshForm only fills
 * fields that are still empty, it can be called again without overwriting what the user typed.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance

import android.content.Context
import android.util.AttributeSet
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.InsurancePlan
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BoldArrayAdapter
import com.evvinex.caredroid.careapp.ui.view.DatePickerView
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt
import com.google.android.material.textfield.TextInputEditText
import com.evvinex.caredroid.ktx.inflate
import com.evvinex.caredroid.ktx.isNotPresent
import com.evvinex.caredroid.ktx.isPresent
import com.evvinex.caredroid.ktx.setTextIfEmpty

/**
 * Implements InsuranceEditForm and returns itself as formView, so the caller can add the form to a
 * layout and drive it with the same object.
 */
internal class InsuranceEditDentalVisionCardForm : LinearLayout, InsuranceEditForm {

    /**
     * Each input has a container. Text is read through the containers (trimmedText, isNotEmpty),
     * while values are written straight into the inputs.
     */
    val insuranceProviderContainer: TextInputLayoutExt
    val insuranceProvider: AutoCompleteTextView
    val effectiveDateContainer: TextInputLayoutExt
    val effectiveDate: DatePickerView
    val memberIdContainer: TextInputLayoutExt
    val memberId: TextInputEditText
    val groupIdContainer: TextInputLayoutExt
    val groupId: TextInputEditText
    val insurancePhoneContainer: TextInputLayoutExt
    val insurancePhone: TextInputEditText
    val descriptionContainer: TextInputLayoutExt
    val description: TextInputEditText

    /**
     * The form is its own view, because the layout is inflated into this LinearLayout.
     */
    override val formView: InsuranceEditDentalVisionCardForm
        get() = this

    /**
     * All three constructors run the same steps. Each inflates the layout with this as the
     * attached root and then looks up the views, so the ids must exist in
     * layout_insurance_edit_dental_vision. If an id is missing, findViewById returns null and
     * assigning it to a non-null property fails at construction.
     */
    constructor(context: Context) : super(context) {
        context.inflate(R.layout.layout_insurance_edit_dental_vision, this, true)

        insuranceProviderContainer = findViewById(R.id.module_insurance_edit_insurance_provider_container)
        insuranceProvider = findViewById<AutoCompleteTextView>(R.id.module_insurance_edit_insurance_provider_edit).apply {
            // Offers the provider names from the insurance_provider_names string array as dropdown
            // suggestions. The user can still type a name that is not on the list.
            val insuranceArrayAdapter = BoldArrayAdapter(context!!, android.R.layout.simple_list_item_1, context.resources.getStringArray(R.array.insurance_provider_names))
            setAdapter<BoldArrayAdapter<String>>(insuranceArrayAdapter)
        }

        effectiveDateContainer = findViewById(R.id.module_insurance_edit_effective_date_container)
        effectiveDate = findViewById(R.id.module_insurance_edit_effective_date_picker)
        memberIdContainer = findViewById(R.id.module_insurance_edit_member_id_container)
        memberId = findViewById(R.id.module_insurance_edit_member_id_edit)
        groupIdContainer = findViewById(R.id.module_insurance_edit_group_number_container)
        groupId = findViewById(R.id.module_insurance_edit_group_number_edit)
        insurancePhoneContainer = findViewById(R.id.module_insurance_edit_insurance_phone_number_container)
        insurancePhone = findViewById(R.id.module_insurance_edit_insurance_phone_number_edit)
        descriptionContainer = findViewById(R.id.module_insurance_edit_description_container)
        description = findViewById(R.id.module_insurance_edit_description_edit)
    }

    /**
     * This constructor is used when the form is declared in XML. It repeats the inflation and
     * binding steps of the first constructor.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        context.inflate(R.layout.layout_insurance_edit_dental_vision, this, true)

        insuranceProviderContainer = findViewById(R.id.module_insurance_edit_insurance_provider_container)
        insuranceProvider = findViewById<AutoCompleteTextView>(R.id.module_insurance_edit_insurance_provider_edit).apply {
            val insuranceArrayAdapter = BoldArrayAdapter(context!!, android.R.layout.simple_list_item_1, context.resources.getStringArray(R.array.insurance_provider_names))
            setAdapter<BoldArrayAdapter<String>>(insuranceArrayAdapter)
        }

        effectiveDateContainer = findViewById(R.id.module_insurance_edit_effective_date_container)
        effectiveDate = findViewById(R.id.module_insurance_edit_effective_date_picker)
        memberIdContainer = findViewById(R.id.module_insurance_edit_member_id_container)
        memberId = findViewById(R.id.module_insurance_edit_member_id_edit)
        groupIdContainer = findViewById(R.id.module_insurance_edit_group_number_container)
        groupId = findViewById(R.id.module_insurance_edit_group_number_edit)
        insurancePhoneContainer = findViewById(R.id.module_insurance_edit_insurance_phone_number_container)
        insurancePhone = findViewById(R.id.module_insurance_edit_insurance_phone_number_edit)
        descriptionContainer = findViewById(R.id.module_insurance_edit_description_container)
        description = findViewById(R.id.module_insurance_edit_description_edit)
    }

    /**
     * This constructor also accepts a default style attribute. It repeats the same inflation and
     * binding steps.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        context.inflate(R.layout.layout_insurance_edit_dental_vision, this, true)

        insuranceProviderContainer = findViewById(R.id.module_insurance_edit_insurance_provider_container)
        insuranceProvider = findViewById<AutoCompleteTextView>(R.id.module_insurance_edit_insurance_provider_edit).apply {
            val insuranceArrayAdapter = BoldArrayAdapter(context!!, android.R.layout.simple_list_item_1, context.resources.getStringArray(R.array.insurance_provider_names))
            setAdapter<BoldArrayAdapter<String>>(insuranceArrayAdapter)
        }

        effectiveDateContainer = findViewById(R.id.module_insurance_edit_effective_date_container)
        effectiveDate = findViewById(R.id.module_insurance_edit_effective_date_picker)
        memberIdContainer = findViewById(R.id.module_insurance_edit_member_id_container)
        memberId = findViewById(R.id.module_insurance_edit_member_id_edit)
        groupIdContainer = findViewById(R.id.module_insurance_edit_group_number_container)
        groupId = findViewById(R.id.module_insurance_edit_group_number_edit)
        insurancePhoneContainer = findViewById(R.id.module_insurance_edit_insurance_phone_number_container)
        insurancePhone = findViewById(R.id.module_insurance_edit_insurance_phone_number_edit)
        descriptionContainer = findViewById(R.id.module_insurance_edit_description_container)
        description = findViewById(R.id.module_insurance_edit_description_edit)
    }


    /**
     * Copies plan values into the form only where the field is still empty. For example, if the
     * user has typed a member id and the plan's memberId differs, the typed text stays, while an
     * empty group field receives the plan's groupId.
     */
    override fun refreshForm(plan: InsurancePlan) {
        insuranceProvider.setTextIfEmpty(plan.insuranceProviderName)
        // The date is set only when the picker has no date yet and the plan has one, so an empty
        // plan date never clears a date the user picked.
        if (effectiveDate.dateStr.isNotPresent() && plan.effectiveOn.isPresent()) {
            effectiveDate.setDate(plan.effectiveOn)
        }
        memberId.setTextIfEmpty(plan.memberId)
        groupId.setTextIfEmpty(plan.groupId)
        insurancePhone.setTextIfEmpty(plan.phoneNumber)
        description.setTextIfEmpty(plan.description)
    }

    /**
     * Overwrites all six plan fields from the form, including with empty values. Text fields take
     * the container's trimmedText, and effectiveOn takes the picker's dateStr as it is.
     */
    override fun updateInsurancePlan(plan: InsurancePlan) {
        plan.insuranceProviderName = insuranceProviderContainer.trimmedText
        plan.effectiveOn = effectiveDate.dateStr
        plan.memberId = memberIdContainer.trimmedText
        plan.groupId = groupIdContainer.trimmedText
        plan.phoneNumber = insurancePhoneContainer.trimmedText
        plan.description = descriptionContainer.trimmedText
    }

    /**
     * Returns true if at least one item is present: a front photo, either already uploaded or as a
     * temporary upload, or any non-empty field. For example, an empty form with a
     * frontPhotoTemporaryUpload is valid, but an empty form with no photo returns false.
     */
    override fun validateForm(plan: InsurancePlan): Boolean {
        return (
                plan.frontPhotoUrl.isPresent() ||
                        plan.frontPhotoTemporaryUpload.isPresent() ||
                        insuranceProviderContainer.isNotEmpty ||
                        effectiveDateContainer.isNotEmpty ||
                        memberIdContainer.isNotEmpty ||
                        groupIdContainer.isNotEmpty ||
                        insurancePhoneContainer.isNotEmpty ||
                        descriptionContainer.isNotEmpty
                )
    }
}
