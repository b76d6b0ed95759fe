/*
 * Loads the person's latest health insurance plan and pushes a view state for it. The load runs
 * once the person is initialized and again whenever cached InsurancePlan data changes. Each load
 * queries on the default scope, then pushes the state on the main scope.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common


import com.talmetec.amalia.ext.defaultScope
import com.talmetec.amalia.ext.mainScope
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.model.InsurancePlan
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.membercard.queryLatestHealthInsurancePlan

import kotlinx.coroutines.launch

class ScanInsuranceOrderFlowPageViewPresenter : BasePersonCareDroidPresenter() {
    // Queries in the background, then pushes the resulting state on the main scope.
    private fun loadData() {
        this.defaultScope.launch {
            val insurancePlan = currentPerson.queryLatestHealthInsurancePlan()
            this@ScanInsuranceOrderFlowPageViewPresenter.mainScope.launch {
                // A null query result takes the elvis branch and pushes Unavailable.
                insurancePlan?.let {
                    pushState(ScanInsuranceOrderFlowPageViewState.HealthInsurancePlanLoaded(it))
                } ?: pushState(ScanInsuranceOrderFlowPageViewState.HealthInsurancePlanUnavailable)
            }
        }
    }

    override fun observableModels(): List<Class<out BaseCachedModel>> {
        return listOf(InsurancePlan::class.java)
    }

    /**
     * Changes to any other model class are ignored by returning Unit.
     */
    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) =
        if (dataClass == InsurancePlan::class.java) loadData() else Unit

    override fun onPersonInitialized(person: Person) = loadData()
}
