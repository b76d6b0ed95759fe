/*
 * Drives the insurance-provider screen: it shows a title, a subtitle and one radio button per
 * provider from ShowProviders, and shows a toast for SelectionRequired. User actions go back as
 * events. Checking a button looks up its provider in viewIdToProviderMap and pushes
 * OptionSelected, and the submit button pushes Submit. The group's buttons and the map are rebuilt
 * together on each ShowProviders, so the button ids and the providers stay matched.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.common.insuranceprovider

import android.util.SparseArray
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.InsuranceProviders
import com.evvinex.caredroid.careapp.ui.modules.flow.common.insuranceprovider.PharmacyInsuranceProviderViewEvent.OptionSelected
import com.evvinex.caredroid.careapp.ui.modules.flow.common.insuranceprovider.PharmacyInsuranceProviderViewEvent.Submit
import com.evvinex.caredroid.careapp.ui.modules.flow.common.insuranceprovider.PharmacyInsuranceProviderViewState.SelectionRequired
import com.evvinex.caredroid.careapp.ui.modules.flow.common.insuranceprovider.PharmacyInsuranceProviderViewState.ShowProviders
import com.evvinex.caredroid.careapp.ui.view.PillButton
import com.talmetec.amalia.core.ViewState
import com.talmetec.amalia.ui.BaseViewDelegate
import com.evvinex.caredroid.ktx.inflate
import com.evvinex.caredroid.ktx.toast

class PharmacyInsuranceProviderDelegate(lifecycleOwner: LifecycleOwner, rootView: View) : BaseViewDelegate(lifecycleOwner, rootView) {

    val title: TextView = findViewById(R.id.module_pharmacy_partner_insurance_provider_title)
    val subTitle: TextView = findViewById(R.id.module_pharmacy_partner_insurance_provider_subtitle)
    val providersGroup: RadioGroup = findViewById(R.id.module_pharmacy_partner_insurance_provider_radio_group)
    val submitBtn: PillButton = findViewById(R.id.module_pharmacy_partner_insurance_provider_submit_btn)

    /**
     * Maps a radio button's view id to its provider. It is filled in addProviders after each
     * button is added and read in the checked-change listener.
     */
    val viewIdToProviderMap = SparseArray<InsuranceProviders>()

    init {
        submitBtn.setOnClickListener {
            pushEvent(Submit)
        }
    }

    private fun addProviders(providers: List<InsuranceProviders>) {
        // Clearing both the buttons and the map before rebuilding means a second ShowProviders
        // replaces the list instead of adding to it. It also drops the old id entries.
        providersGroup.removeAllViews()
        viewIdToProviderMap.clear()
        // The listener reads the map when a button is checked, not when the listener is set. By
        // then every added button has its entry.
        providersGroup.setOnCheckedChangeListener { radioGroup, checkedRadioButtonId ->
            val selectedProvider = viewIdToProviderMap.get(checkedRadioButtonId)
            pushEvent(OptionSelected(selectedProvider))
        }

        providers.forEach { provider ->
            val providerItemView = context.inflate(R.layout.list_item_pharmacy_partner_insurance_provider) as RadioButton
            // Keyed by the button's id once added: the group gives each button without one its own.
            providerItemView.tag = provider

            providerItemView.text = provider.name
            providersGroup.addView(providerItemView)
            viewIdToProviderMap.append(providerItemView.id, provider)
        }
    }

    override fun renderViewState(state: ViewState) {
        // Any other state, such as InsuranceProviderValidated, matches no branch and changes
        // nothing here.
        when (state) {
            is ShowProviders -> {
                title.text = state.title
                subTitle.text = state.subTitle
                addProviders(state.providers)
            }
            is SelectionRequired -> {
                context.toast(state.error)
            }
        }
    }
}
