/*
 * Decides whether the dashboard shows a card prompting the user to build a medication list, and
 * routes that card's button to the medications module. Refresh runs when the person is initialized
 * and, through the MedicationScanStatusChanges defaults, after matching sync or scan-transfer
 * events. Each run pushes either a dismiss state or a freshly built card config. A click on the
 * card's button arrives as a view event and becomes a module action request.
 */
package com.evvinex.caredroid.careapp.ui.cards.medicationpromotion

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.talmetec.amalia.ext.mainScope
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaModuleData
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonType
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigEmitter
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardType
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.cardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.pushDismissCardState
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.pushDisplayCardState
import com.evvinex.caredroid.careapp.ui.common.queryable.hasMedications
import com.evvinex.caredroid.careapp.ui.common.queryable.medScanPerformedAtLeastOnce
import com.evvinex.caredroid.careapp.ui.common.queryable.scanStatus
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.talmetec.amalia.core.ViewEvent
import kotlinx.coroutines.launch

class CreateMedicationPromotionCardPresenter : BasePersonCareDroidPresenter(true), CardConfigEmitter, MedicationScanStatusChanges {

    /**
     * Identifies this card; buildCard copies it into the config's ownerId.
     */
    override val cardOwnerId: String = "MEDICATION_PROMOTION_CARD"
    /**
     * Analytics labels attached to this card.
     */
    override val analyticsProvider = CardConfigAnalyticsProvider("Medication", "First use", "Add meds", "Dashboard")

    /**
     * First refresh trigger; later ones come from the sync and scan-transfer handlers of
     * MedicationScanStatusChanges.
     */
    override fun onPersonInitialized(person: Person) {
        refresh("onPersonInitialized")
    }

    /**
     * Only primary-button clicks are handled; any other event matches no branch and has no effect.
     */
    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is CardViewItemEvent.PrimaryButtonClicked -> openMedicationsList(event.moduleData)
        }
    }

    override fun refresh(source: String) {
        // Work is launched on the main scope, so refresh returns before any card state is pushed,
        // and overlapping calls each launch their own coroutine.
        mainScope.launch {
            val status = currentPerson.scanStatus()
            // Any existing medication hides the card, whatever the scan history.
            if (currentPerson.hasMedications()) {
                pushDismissCardState()
            } else {
                // A null status and a false flag both take the else branch, so a person with no
                // medications and no recorded scan status still sees the card.
                when (status?.medScanPerformedAtLeastOnce) {
                    true -> pushDismissCardState()
                    else -> pushDisplayCardState(buildCard())
                }
            }
        }
    }

    /*******************************************************
     * CARD BUILDING
     *******************************************************/

    private fun buildCard() = cardConfig {
        ownerId = cardOwnerId
        type = CardType.Standard

        // Content
        headline = getString(R.string.card_create_meds_list_headline)
        subheading = getString(R.string.card_create_meds_list_subheadline)
        bannerVectorId = R.drawable.ic_create_med_list_hero

        // Icon
        icon {
            id = R.drawable.icon_pharmacy
            // Qualified with this@cardConfig to read the card's type, so the icon tint follows the
            // Standard card's subheading color.
            tintId = this@cardConfig.type.subheadingColor
        }

        // Buttons
        button {
            type = CardButtonType.Primary
            text = getString(R.string.card_create_meds_list_cta)
        }
    }

    /*******************************************************
     * ACTION
     *******************************************************/

    private fun openMedicationsList(moduleData: AmaliaModuleData) {
        // Targets the medications view for this presenter's person and tags the request's source
        // as Dashboard.
        val uri = ModuleUri.performActionView().withSource("Dashboard").forPerson(this.uri).on("medications").build()
        // Navigation is handed to the module callback carried in the clicked item's module data.
        moduleData.moduleCallback.onModuleActionAsked(uri)
    }
}
