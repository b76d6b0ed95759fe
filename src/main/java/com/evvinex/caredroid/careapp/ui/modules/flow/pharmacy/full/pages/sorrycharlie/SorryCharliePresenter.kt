/*
 * Turns the flow's pharmacy into page content: on initial load it matches the pharmacy type and
 * pushes one SamsPageDetails state with localized title, subtitle and logo.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.sorrycharlie

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BaseCareDroidPresenter
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.Pharmacy
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.SamsClubPharmacy
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.sorrycharlie.SorryCharlieViewState.SamsPageDetails

class SorryCharliePresenter(val pharmacy: Pharmacy) : BaseCareDroidPresenter() {

    /**
     * The parameter shadows the pharmacy property; throw has type Nothing, so both branches fit
     * the Unit return.
     */
    private fun pushSorryCharlieVariant(pharmacy: Pharmacy): Unit =
        when (pharmacy) {
            is SamsClubPharmacy -> pushState(
                SamsPageDetails(
                    title = getString(R.string.module_pharmacy_partner_sorry_charlie_sams_title),
                    subtitle = getString(R.string.module_pharmacy_partner_sorry_charlie_sams_subtitle),
                    logoVectorId = R.drawable.flow_owl_waving
                )
            )
            else -> throw IllegalStateException("Unsupported sorry charlie")
        }

    override fun loadInitialState() {
        pushSorryCharlieVariant(pharmacy)
    }
}
