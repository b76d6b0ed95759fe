/*
 * Generic card variant of the insurance edit form, with a card type and a description. refreshForm
 * copies the plan name and description into the inputs, updateInsurancePlan writes them back, and
 * validateForm passes once a photo or either input is present. The card type input maps to the
 * plan's name field in both directions.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import com.evvinex.caredroid.ktx.inflate
import com.evvinex.caredroid.ktx.isPresent
import com.evvinex.caredroid.ktx.setTextIfEmpty

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.InsurancePlan
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt
import com.google.android.material.textfield.TextInputEditText

class InsuranceEditOtherCardForm : LinearLayout, InsuranceEditForm {

    val cardTypeContainer: TextInputLayoutExt
    val cardType: TextInputEditText

    val descriptionContainer: TextInputLayoutExt
    val description: TextInputEditText

    /**
     * Exposes this view through the InsuranceEditForm interface so callers can attach it to a
     * layout.
     */
    override val formView: InsuranceEditOtherCardForm
        get() = this

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        // Must run before the lookups, because attaching the inflated layout to this view is what
        // makes its ids findable here.
        context.inflate(R.layout.layout_insurance_edit_other, this, true)
        cardTypeContainer = findViewById(R.id.module_insurance_edit_card_type_container)
        cardType = findViewById(R.id.module_insurance_edit_card_type_edit)
        descriptionContainer = findViewById(R.id.module_insurance_edit_description_container)
        description = findViewById(R.id.module_insurance_edit_description_edit)
    }

    /* Functions */

    override fun refreshForm(insurancePlan: InsurancePlan) {
        cardType.setTextIfEmpty(insurancePlan.name)
        description.setTextIfEmpty(insurancePlan.description)
    }

    override fun updateInsurancePlan(insurancePlan: InsurancePlan) {
        // Overwrites name and description unconditionally, so a cleared input replaces the stored
        // value.
        insurancePlan.name = cardTypeContainer.trimmedText
        insurancePlan.description = descriptionContainer.trimmedText
    }

    override fun validateForm(insurancePlan: InsurancePlan): Boolean {
        return when {
            // Only the photo fields come from the plan; the rest of the check reads the current
            // input state. With no photo and both inputs blank, the result is false.
            insurancePlan.frontPhotoUrl.isPresent() || insurancePlan.frontPhotoTemporaryUpload.isPresent() -> true
            cardTypeContainer.isNotEmpty() -> true
            descriptionContainer.isNotEmpty() -> true
            else -> false
        }
    }
}
