/*
 * Drives the member-card page of the pharmacy flow by loading the person's latest health or
 * Medicare insurance plan and saving a typed member ID onto it. Loads start when the person is
 * initialized, when Card or InsurancePlan content changes, or when card data is provided, and run
 * on the IO pool before their view state is pushed on the UI dispatcher. Each load replaces
 * latestInsurancePlan, which a later save request reads. Saving resolves the provider ID from
 * insuranceProviderCode, writes the plan through the syncable DAO, requests a sync and then pushes
 * a validated state.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.membercard

import android.util.Log
import android.widget.Toast
import com.evvinex.caredroid.ktx.toast
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaModuleData
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.Card
import com.evvinex.caredroid.careapp.model.InsurancePlan
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.insurance.queryInsuranceProviders
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanFragment
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannerParameters
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannersParameters
import com.evvinex.caredroid.ktx.IO_POOL_DISPATCHER
import com.evvinex.caredroid.ktx.UI_DISPATCHER
import com.talmetec.amalia.core.ViewEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MemberCardPresenter(val insuranceProviderCode: String = "humana") : BasePersonCareDroidPresenter() {

    /**
     * Holds only the most recent load so a newer load can cancel an older one.
     */
    private var job: Job? = null
    var latestInsurancePlan: InsurancePlan? = null

    fun provideCardData(cardSession: CardSession) {
        // runCatching turns a failing currentPerson read into null, so nothing is pushed until a
        // person is available.
        if (runCatching { currentPerson }.getOrNull() != null) {
            when (cardSession.cardSource) {
                CardSession.CardSource.NONE,
                CardSession.CardSource.CARD -> loadData()
                // A temporary file is shown as uploading with its session and does not reload the
                // plan.
                CardSession.CardSource.TEMP_FILE -> pushState(MemberCardViewState.MemberCardUploading(cardSession))
            }
        }
    }

    private fun pushPageDetails(person: Person) {

        val iconId = R.drawable.humana_logo_pharmacy_green

        // Only the subtitle and caption strings depend on whether the person is self-care; the
        // tint and icon are shared.
        val pageDetails = if (person.isSelfCareBeloved) {
            PageDetails(
                    R.color.humana_brand,
                    iconId,
                    getString(R.string.module_pharmacy_partner_member_card_subtitle),
                    getString(R.string.module_pharmacy_partner_member_card_id_caption)
            )
        } else {
            PageDetails(
                    R.color.humana_brand,
                    iconId,
                    getString(R.string.module_pharmacy_partner_member_card_subtitle_non_self_care),
                    getString(R.string.module_pharmacy_partner_member_card_id_caption_non_self_care)
            )
        }
        pushState(MemberCardViewState.FirstLoad(pageDetails))
    }

    private fun loadData(hasJustInit: Boolean = false) {
        if (hasJustInit) {
            // Sending page details uniquely on first load or on entity switch
            pushPageDetails(currentPerson)
        }
        // Cancelling first keeps a slower, older query from pushing its state after a newer one.
        job?.cancel()
        job = CoroutineScope(IO_POOL_DISPATCHER).launch {
            val insurancePlan = currentPerson.queryLatestHealthOrMedicareInsurancePlan()
            // latestInsurancePlan follows every result, so an empty result clears the previous plan
            // before validateInsuranceDetails can use it.
            latestInsurancePlan = insurancePlan
            val viewState = insurancePlan?.let {
                MemberCardViewState.InsuranceDetailsPresent(insurancePlan)
            } ?: run { MemberCardViewState.InsuranceDetailsMissing }
            withContext(UI_DISPATCHER) {
                Log.d("MemberCardPresenter", viewState.toString())
                pushState(viewState)
            }
        }
    }

    /**
     * Registers for Card and InsurancePlan updates, which onContentChanged answers by reloading.
     */
    override fun observableModels(): List<Class<out BaseCachedModel>> {
        return listOf(Card::class.java, InsurancePlan::class.java)
    }

    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
        if (dataClass == InsurancePlan::class.java || dataClass == Card::class.java) {
            loadData()
        }
    }

    override fun onPersonInitialized(person: Person) {
        // Passing true pushes the page details before the plan query starts.
        loadData(true)
    }

    override fun onPresenterDestroyed() {
        super.onPresenterDestroyed()
        // Stops an in-flight load so it cannot push state after destruction.
        job?.cancel()
    }

    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is MemberCardViewEvent.ScanRequest -> {
                openScanner(event.moduleData)
            }
            is MemberCardViewEvent.SaveRequest -> {
                validateInsuranceDetails(event.memberId)
            }
        }
    }

    private fun openScanner(data: AmaliaModuleData) {

        // Without connectivity, the scan request is not sent and only a toast is shown.
        if (hasNetworkConnectivity()) {
            val callback = data.moduleCallback

            // Requests a card scan that requires an insurance scan but not insurance details, for
            // the person and entity parsed from the module URI.
            callback.onModuleActionAsked(ModuleUri.performActionScanCard()
                    .withParcelableArgument(CardScanFragment.KEY_CARD_SCANNER_PARAMS, CardScannersParameters.builder()
                            .with(CardScannerParameters.builder("Health")
                                    .requireInsuranceScan(true)
                                    .requireInsuranceDetails(false)
                                    .build()
                            ).build())
                    .withParameter("rationale_type", 2)
                    .withSource("Pharmacy flow")
                    .forPerson(ModuleUri.getPersonId(data.uri))
                    .on(ModuleUri.getEntityName(data.uri))
                    .build())
        } else {
            applicationContext.toast(null, R.string.module_pharmacy_partner_member_card_error_no_internet, Toast.LENGTH_LONG)
        }

    }

    /**
     * There are three outcomes: no loaded plan shows a toast only, a blank ID pushes
     * InsuranceDetailsInvalid with a toast, and any other ID is saved.
     */
    private fun validateInsuranceDetails(memberId: String) {
        latestInsurancePlan?.let {
            if(memberId.isNotBlank()) {
                saveInsurancePlanInfo(it, memberId)
            } else {
                pushState(MemberCardViewState.InsuranceDetailsInvalid)
                applicationContext.toast(null, R.string.module_pharmacy_partner_member_card_error_no_member_id, Toast.LENGTH_LONG)
            }
        } ?: kotlin.run {
            applicationContext.toast(null, R.string.module_pharmacy_partner_member_card_error_no_card_scanned, Toast.LENGTH_LONG)
        }
    }

    private fun saveInsurancePlanInfo(insurancePlan: InsurancePlan, memberId: String) {
        CoroutineScope(IO_POOL_DISPATCHER).launch {
            try {
                insurancePlan.updateExistingInsurancePlan(memberId)
            } catch (e: NoSuchElementException) {
                Log.w("MemberCardPresenter", "No insurance provider with code $insuranceProviderCode", e)
                return@launch
            }
            withContext(UI_DISPATCHER) {
                pushState(MemberCardViewState.InsuranceDetailsValidated)
            }
        }
    }

    private fun InsurancePlan.updateExistingInsurancePlan(newMemberId: String) {
        // An unchanged member ID skips the provider lookup, the write and the sync, yet the caller
        // still pushes InsuranceDetailsValidated.
        if (this.memberId != newMemberId) {
            val insuranceProviders = queryInsuranceProviders()
            // The provider ID is set to the provider whose code matches insuranceProviderCode. For
            // example, with the default code, any earlier provider on the plan is replaced
            // whenever the member ID changes.
            val insuranceProviderId = insuranceProviders.first { it.code == insuranceProviderCode }.id
            this.memberId = newMemberId
            this.insuranceProviderId = insuranceProviderId
            val dao = Content.get().getSyncableDao(InsurancePlan::class.java, false)
            // The plan is persisted before the sync request so the update can be included in it.
            dao.createOrUpdate(this)
            syncContentTypes(60)
        }
    }

    /**
     * Resource IDs and strings for the first-load header, built by pushPageDetails: a color
     * resource for the tint, a drawable for the banner, and the title and card-caption text.
     */
    data class PageDetails(
            val tint: Int,
            val bannerId: Int,
            val title: String,
            val cardCaption: String
    )
}
