package com.evvinex.caredroid.careapp.ui.modules.insurance

import android.view.View

import com.evvinex.caredroid.careapp.model.InsurancePlan

internal interface InsuranceEditForm {

    val formView: View

    /**
     * Fills the form's fields from the plan.
     */
    fun refreshForm(plan: InsurancePlan)

    /**
     * Updates the insurance plan with values filled or selected by the user
     *
     * @param plan Insurance plan
     */
    fun updateInsurancePlan(plan: InsurancePlan)

    /**
     * Returns true when the plan and form hold enough to be saved.
     */
    fun validateForm(plan: InsurancePlan): Boolean
}
