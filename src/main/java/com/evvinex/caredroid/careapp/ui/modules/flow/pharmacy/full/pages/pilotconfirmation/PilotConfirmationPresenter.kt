/*
 * Builds the pilot confirmation page content from the current Person and pushes it as a single
 * PageDetailsLoaded state for the view delegate to render.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.pilotconfirmation

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.pilotconfirmation.PilotConfirmationViewState.PageDetailsLoaded

class PilotConfirmationPresenter : BasePersonCareDroidPresenter() {
    override fun onPersonInitialized(person: Person) {
        // Chooses between the two description resources through personalizeString on the Person;
        // the second one is the non_selfcare variant.
        val description = person.personalizeString(
            R.string.module_pharmacy_partner_pilot_confirmation_description,
            R.string.module_pharmacy_partner_pilot_confirmation_description_non_selfcare
        )

        pushState(
            PageDetailsLoaded(
                PilotConfirmationPageDetails(
                    description,
                    R.drawable.sams_pharmacy_marketing_hero
                )
            )
        )
    }
}
