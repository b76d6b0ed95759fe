/*
 * Runs the insurance-provider step for the current person. Once the person is initialized, it
 * loads the providers on an IO dispatcher, adds a "no insurance" entry at the end, and pushes
 * ShowProviders with texts personalized for that person. OptionSelected records the choice in
 * selectedProvider. Submit turns that choice into a BelovedsInsuranceProviders record, stores it
 * and requests a sync unless it is the "no insurance" entry, and then pushes
 * InsuranceProviderValidated or SelectionRequired. selectedProvider is the only state the event
 * handlers share, so Submit uses whatever was selected last.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.common.insuranceprovider

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.BelovedsInsuranceProviders
import com.evvinex.caredroid.careapp.model.dao.BelovedsInsuranceProvidersDao
import com.evvinex.caredroid.careapp.model.InsuranceProviders
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.ui.modules.flow.common.insuranceprovider.PharmacyInsuranceProviderViewEvent.OptionSelected
import com.evvinex.caredroid.careapp.ui.modules.flow.common.insuranceprovider.PharmacyInsuranceProviderViewEvent.Submit
import com.evvinex.caredroid.careapp.ui.modules.flow.common.insuranceprovider.PharmacyInsuranceProviderViewState.InsuranceProviderValidated
import com.evvinex.caredroid.careapp.ui.modules.flow.common.insuranceprovider.PharmacyInsuranceProviderViewState.SelectionRequired
import com.evvinex.caredroid.careapp.ui.modules.flow.common.insuranceprovider.PharmacyInsuranceProviderViewState.ShowProviders
import com.evvinex.caredroid.careapp.ui.modules.insurance.queryInsuranceProviders
import com.evvinex.caredroid.careapp.ui.utils.UiUtils
import com.evvinex.caredroid.ktx.IO_POOL_DISPATCHER
import com.talmetec.amalia.core.ViewEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PharmacyInsuranceProviderPresenter : BasePersonCareDroidPresenter() {

    /**
     * Null until the first OptionSelected arrives. It is not reset after Submit.
     */
    var selectedProvider: InsuranceProviders? = null
    /**
     * Lazy, so getString runs on first use. Its code "none" is what ensureValidSelection compares
     * against to skip storing.
     */
    internal val noneAsInsuranceProvider by lazy {
        InsuranceProviders(
                getString(R.string.module_pharmacy_partner_insurance_provider_selection_no_insurance),
                "none"
        )
    }

    /**
     * Returns null when nothing is selected, which Submit turns into SelectionRequired. Otherwise
     * it builds the record for currentPerson from the provider's name and code.
     */
    private fun createBelovedInsuranceProvider(): BelovedsInsuranceProviders? {

        return selectedProvider?.let { provider ->
            BelovedsInsuranceProviders(
                    currentPerson.localId,
                    "pharmacy_order_app",
                    provider.name,
                    provider.code
            )
        }
    }

    /**
     * Called from Submit's IO coroutine because it may write through the DAO. The caller gets the
     * same record whether or not it was stored.
     */
    internal fun ensureValidSelection(): BelovedsInsuranceProviders? {
        return createBelovedInsuranceProvider().also { provider ->
            // The "no insurance" choice is returned but not stored
            if (provider != null && provider.code != noneAsInsuranceProvider.code) {
                Content.get().getSyncableDao<BelovedsInsuranceProviders, BelovedsInsuranceProvidersDao>(
                        BelovedsInsuranceProviders::class.java,
                        false
                ).createOrUpdate(provider)
                // A sync is requested only when a real provider was just stored.
                requestSync()
            }
        }
    }

    private fun loadData(person: Person) {
        CoroutineScope(IO_POOL_DISPATCHER).launch {
            // The list is sorted by sortOrder first and the "no insurance" entry is added after
            // sorting, so that entry is always last.
            val insuranceProviders = queryInsuranceProviders().sortedBy { it.sortOrder }.toMutableList().apply {
                addAll(arrayListOf(noneAsInsuranceProvider))
            }
            val title = person.personalizeString(R.string.module_pharmacy_partner_insurance_provider_title, R.string.module_pharmacy_partner_insurance_provider_title_non_self_care)
            // The subtitle string depends on whether the person is a self-care beloved.
            val subTitle = when (person.isSelfCareBeloved()) {
                true -> getString(R.string.module_pharmacy_partner_insurance_provider_subtitle)
                false -> getString(R.string.module_pharmacy_partner_insurance_provider_subtitle_non_self_care)
            }
            pushState(ShowProviders(insuranceProviders, title, subTitle))
        }
    }

    private fun requestSync() {
        UiUtils.sync(
                applicationContext,
                currentPerson.localId,
                62
        )
    }

    override fun onPersonInitialized(person: Person) {
        loadData(person)
    }

    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is OptionSelected -> {
                selectedProvider = event.provider
            }
            is Submit -> {
                // Runs off the main thread because ensureValidSelection may write to storage. The
                // resulting state is pushed from this coroutine.
                CoroutineScope(IO_POOL_DISPATCHER).launch {
                    val insuranceProvider = ensureValidSelection()
                    val state = insuranceProvider?.let { provider ->
                        InsuranceProviderValidated(provider)
                    } ?: run {
                        SelectionRequired(getString(R.string.module_pharmacy_partner_insurance_provider_no_selection_made))
                    }
                    pushState(state)
                }
            }
        }
    }
}
