/*
 * Drives the insurance plan edit screen. It loads the plan named by the module uri, or prepares a
 * fresh one for the uri's person, and pushes it to the view. Loading runs when the person is
 * initialized and again whenever cached InsurancePlan content changes. A save event fills and
 * validates the plan, then writes and syncs it on the background scope. It then switches to the
 * main scope to log analytics and push either a completed or a cannot-save state.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance

import com.talmetec.amalia.ext.defaultScope
import com.talmetec.amalia.ext.mainScope
import android.text.TextUtils
import com.evvinex.caredroid.careapp.utils.DateUtils
import com.evvinex.caredroid.ktx.isPresent
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.InsurancePlan
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.insurance.InsuranceEditViewEvent.SaveAsked
import com.evvinex.caredroid.careapp.ui.modules.insurance.InsuranceEditViewState.CannotSave
import com.evvinex.caredroid.careapp.ui.modules.insurance.InsuranceEditViewState.InsurancePlanLoaded
import com.evvinex.caredroid.careapp.ui.modules.insurance.InsuranceEditViewState.SaveComplete
import com.talmetec.amalia.core.ViewEvent
import kotlinx.coroutines.launch

class InsuranceEditPresenter : BasePersonCareDroidPresenter() {

    /**
     * Fallback used when no stored row matches the uri's entity id; the same instance is returned
     * on every such reload.
     */
    val newInsurancePlan = InsurancePlan()
    /**
     * Set on each load from the plan's member id before the user edits, and read only by
     * trackAnalytics.
     */
    var prefilledMemberId = false

    override fun observableModels(): List<Class<InsurancePlan>> = listOf(InsurancePlan::class.java)

    override fun onPersonInitialized(person: Person) {
        loadData()
    }

    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
        if (dataClass == InsurancePlan::class.java) {
            loadData()
        }
    }

    private fun loadData() {
        this.defaultScope.launch {
            val insurancePlan =
                    Content.get().getBaseDao(InsurancePlan::class.java).queryBuilder().apply { where().eq("_id", ModuleUri.getEntityId(uri)) }.queryForFirst()
                            ?: newInsurancePlan
            // A localId of 0 marks a plan not yet stored, so it gets the uri's person, a creation
            // timestamp and a type from the card label ("Health" when absent), and is flagged new.
            if (insurancePlan.localId == 0L) {
                insurancePlan.apply {
                    personLocalId = ModuleUri.getPersonId(uri)
                    createdAt = DateUtils.getTimeNowUTCStr()
                    setTypeFromCardLabel(ModuleUri.getParameter(uri, InsuranceEditFragment.Parameters.KEY_LABEL, "Health"))
                    setIsNew(true)
                }
            }
            prefilledMemberId = insurancePlan.memberId.isPresent()

            // Database work stays on the background scope; view states are pushed from the main
            // scope.
            this@InsuranceEditPresenter.mainScope.launch {
                pushState(InsurancePlanLoaded(insurancePlan))
            }
        }
    }

    override fun onViewEvent(event: ViewEvent) {
        if (event is SaveAsked) {
            this.defaultScope.launch {
                // Form values are copied into the plan first so that validation checks what the
                // user entered.
                event.form.updateInsurancePlan(event.insurancePlan)
                if (event.form.validateForm(event.insurancePlan)) {
                    Content.get().getSyncableDao(InsurancePlan::class.java, true).createOrUpdate(event.insurancePlan)
                    sync()
                    this@InsuranceEditPresenter.mainScope.launch {
                        trackAnalytics(event.insurancePlan)
                        pushState(SaveComplete)
                    }
                } else {
                    this@InsuranceEditPresenter.mainScope.launch { pushState(CannotSave) }
                }
            }
        }
    }

    /**
     * Logs an added or edited event depending on isNew; only new plans carry provider and member
     * id properties.
     */
    fun trackAnalytics(insurancePlan: InsurancePlan) {
        val properties = Analytics.builder()
                .let { builder ->
                    if (insurancePlan.isNew) {
                        builder.itemAdded("Insurance")
                    } else {
                        builder.itemEdited("Insurance")
                    }
                }
        properties.source(ModuleUri.getSource(uri))
        if (insurancePlan.isNew) {
            properties.customProperty("Provider", insurancePlan.insuranceProviderId)
            // Records only whether a member id was entered, not its value.
            properties.customProperty("Member id", !TextUtils.isEmpty(insurancePlan.memberId))
            properties.customProperty("Prefilled member id", prefilledMemberId)
        }
        properties.trackEvent()
    }
}
