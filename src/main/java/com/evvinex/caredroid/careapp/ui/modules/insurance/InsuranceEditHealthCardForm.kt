package com.evvinex.caredroid.careapp.ui.modules.insurance

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.InsurancePlan
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BoldArrayAdapter
import com.evvinex.caredroid.careapp.ui.view.DatePickerView
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt
import com.google.android.material.textfield.TextInputEditText
import com.evvinex.caredroid.ktx.isNotPresent
import com.evvinex.caredroid.ktx.isPresent
import com.evvinex.caredroid.ktx.setTextIfEmpty

/**
 * Form for a health insurance card that keeps its views in step with an InsurancePlan: refreshForm
 * copies plan values into the views, updateInsurancePlan writes view contents back, and
 * validateForm decides whether anything has been entered.
 */
class InsuranceEditHealthCardForm : LinearLayout, InsuranceEditForm {

    // Inflate before the child views below are looked up
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_insurance_edit_health_card, this, true)
    }

    /**
     * Each field comes as a pair: the TextInputLayoutExt container, whose getTrimmedText and
     * isNotEmpty are read by updateInsurancePlan and validateForm, and the inner edit view, which
     * refreshForm writes to. These lookups run after the init block's inflation, and if an id is
     * absent the cast of null to a non-null type throws during construction.
     */
    val insuranceProviderContainer = findViewById<View>(R.id.module_insurance_edit_insurance_provider_container) as TextInputLayoutExt
    val insuranceProvider = findViewById<View>(R.id.module_insurance_edit_insurance_provider_edit) as AutoCompleteTextView

    val cardIssueDateContainer = findViewById<View>(R.id.module_insurance_edit_issue_date_container) as TextInputLayoutExt
    val cardIssueDate: DatePickerView = findViewById<View>(R.id.module_insurance_edit_issue_date_picker) as DatePickerView

    val memberIdContainer = findViewById<View>(R.id.module_insurance_edit_member_id_container) as TextInputLayoutExt
    val memberId = findViewById<View>(R.id.module_insurance_edit_member_id_edit) as TextInputEditText
    val groupIdContainer = findViewById<View>(R.id.module_insurance_edit_group_number_container) as TextInputLayoutExt
    val groupId = findViewById<View>(R.id.module_insurance_edit_group_number_edit) as TextInputEditText

    val rxBinContainer = findViewById<View>(R.id.module_insurance_edit_rx_bin_container) as TextInputLayoutExt
    val rxBin = findViewById<View>(R.id.module_insurance_edit_rx_bin_edit) as TextInputEditText
    val rxPcnContainer = findViewById<View>(R.id.module_insurance_edit_rx_pcn_container) as TextInputLayoutExt
    val rxPcn = findViewById<View>(R.id.module_insurance_edit_rx_pcn_edit) as TextInputEditText

    val insurancePhoneContainer = findViewById<View>(R.id.module_insurance_edit_insurance_phone_number_container) as TextInputLayoutExt
    val insurancePhone = findViewById<View>(R.id.module_insurance_edit_insurance_phone_number_edit) as TextInputEditText
    val descriptionContainer = findViewById<View>(R.id.module_insurance_edit_description_container) as TextInputLayoutExt
    val description = findViewById<View>(R.id.module_insurance_edit_description_edit) as TextInputEditText

    /**
     * Constructor bodies run after every property initializer, so insuranceProvider has already
     * been found here; suggestions come from the insurance_provider_names string array.
     */
    constructor(context: Context) : super(context) {
        // Add the adapter to the autocomplete element
        val insuranceProviderEdit: AutoCompleteTextView? = insuranceProvider
        insuranceProviderEdit!!.setAdapter(BoldArrayAdapter(insuranceProviderEdit.context, android.R.layout.simple_list_item_1, insuranceProviderEdit.context.resources.getStringArray(R.array.insurance_provider_names)));
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Add the adapter to the autocomplete element
        val insuranceProviderEdit: AutoCompleteTextView? = insuranceProvider
        insuranceProviderEdit!!.setAdapter(BoldArrayAdapter(insuranceProviderEdit.context, android.R.layout.simple_list_item_1, insuranceProviderEdit.context.resources.getStringArray(R.array.insurance_provider_names)));
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Add the adapter to the autocomplete element
        val insuranceProviderEdit: AutoCompleteTextView? = insuranceProvider
        insuranceProviderEdit!!.setAdapter(BoldArrayAdapter(insuranceProviderEdit.context, android.R.layout.simple_list_item_1, insuranceProviderEdit.context.resources.getStringArray(R.array.insurance_provider_names)));
    }

    /**
     * Returns the form itself, so code holding only the InsuranceEditForm interface can place this
     * view in a layout.
     */
    override val formView: InsuranceEditHealthCardForm
        get() = this

    /**
     * Text fields are filled through setTextIfEmpty, and the date below applies an explicit
     * only-if-empty check.
     */
    override fun refreshForm(insurancePlan: InsurancePlan) {
        insuranceProvider.setTextIfEmpty(insurancePlan.insuranceProviderName)
        // The date is set only when the picker holds no date and the plan has one, so a date
        // already picked is not replaced; the !! depends on isPresent() being false for null.
        if (cardIssueDate.dateStr.isNotPresent() && insurancePlan.cardIssuedOn.isPresent()) {
            cardIssueDate.setDate(insurancePlan.cardIssuedOn!!)
        }
        memberId.setTextIfEmpty(insurancePlan.memberId)
        // The group number field maps to the plan's rxGroupId, and updateInsurancePlan writes it
        // back to the same property.
        groupId.setTextIfEmpty(insurancePlan.rxGroupId)

        rxBin.setTextIfEmpty(insurancePlan.bin)
        rxPcn.setTextIfEmpty(insurancePlan.pcn)

        insurancePhone.setTextIfEmpty(insurancePlan.phoneNumber)
        description.setTextIfEmpty(insurancePlan.description)
    }

    /**
     * Every plan field is overwritten from the form. Text is read through the containers'
     * getTrimmedText, so leading and trailing spaces are dropped, while the date is copied as the
     * picker's raw dateStr.
     */
    override fun updateInsurancePlan(insurancePlan: InsurancePlan) {
        insurancePlan.insuranceProviderName = insuranceProviderContainer.getTrimmedText()
        insurancePlan.cardIssuedOn = cardIssueDate.dateStr
        insurancePlan.memberId = memberIdContainer.getTrimmedText()
        insurancePlan.rxGroupId = groupIdContainer.getTrimmedText()

        insurancePlan.bin = rxBinContainer.getTrimmedText()
        insurancePlan.pcn = rxPcnContainer.getTrimmedText()

        insurancePlan.phoneNumber = insurancePhoneContainer.getTrimmedText()
        insurancePlan.description = descriptionContainer.getTrimmedText()
    }

    /**
     * Returns true as soon as any one source has content: a front photo, either a stored URL or a
     * pending temporary upload, or any non-empty field. For example, a form with only a member ID
     * typed gives true, and a blank form with no front photo gives false. Fields are read from the
     * views rather than the plan, so the result does not depend on updateInsurancePlan having run
     * first.
     */
    override fun validateForm(insurancePlan: InsurancePlan): Boolean =
            insurancePlan.frontPhotoUrl.isPresent() ||
                    insurancePlan.frontPhotoTemporaryUpload.isPresent() ||
                    insuranceProviderContainer.isNotEmpty() ||
                    cardIssueDateContainer.isNotEmpty() ||
                    memberIdContainer.isNotEmpty() ||
                    groupIdContainer.isNotEmpty() ||
                    rxBinContainer.isNotEmpty() ||
                    rxPcnContainer.isNotEmpty() ||
                    insurancePhoneContainer.isNotEmpty() ||
                    descriptionContainer.isNotEmpty()

}
