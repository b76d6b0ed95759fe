/*
 * Drives a dismissible referral card on the dashboard. Once the person is initialized, it pushes a
 * dismiss state if the stored dismissal flag is set, and otherwise builds and pushes the card. The
 * primary button asks the module callback to run the referral action, tagged with ADSET and this
 * presenter's request token. The secondary button stores the dismissal and removes the card. The
 * generateReferralAsked flag blocks repeat requests until a share-sheet event carrying the same
 * token reaches one of the @Subscribe handlers.
 */
package com.evvinex.caredroid.careapp.ui.cards.referral

import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.pushDismissCardState
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.pushDisplayCardState
import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.receiver.SharesheetReceiver
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigEmitter
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardType
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.cardConfig
import com.evvinex.caredroid.careapp.ui.cards.preferences.CardsPreferences
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.referral.ReferralProgramResolver
import com.squareup.otto.Subscribe
import com.talmetec.amalia.core.ViewEvent
import app.util.SharedHelpers
import unnamed.ReferralProgramButtons

/**
 * Sent as the ADSET parameter on every referral action URI this presenter builds.
 */
const val ADSET = "referral_dashboard_tile"

class ReferralProgramPresenter : BasePersonCareDroidPresenter(true), CardConfigEmitter {
    private val TAG = TAG_INSTANCE

    override val analyticsProvider = CardConfigAnalyticsProvider("Other", "First use", "Referral", "Dashboard")
    /**
     * Fixed for each presenter. Share events are compared against it, so only the results of this
     * card's own request clear the in-flight flag.
     */
    private val referralRequestToken: String = Authorities.createTokenConst(TAG_INSTANCE, "referralRequest")
    /**
     * Set to true on a primary click and back to false on a matching completed or cancelled share.
     * While it is true, further primary clicks do nothing, so a double tap sends one action
     * request.
     */
    private var generateReferralAsked: Boolean = false

    private fun buildCard(): CardConfig = cardConfig {
        ownerId = cardOwnerId
        type = CardType.Rhubarb

        subheading = getString(R.string.card_referral_program_subheading)
        headline = getString(R.string.card_referral_program_headline)
        body = getString(R.string.card_referral_program_body)
        icon {
            SharedHelpers.setCardIconIds(R.drawable.icon_like_on, this,
                    R.color.cz_alert)
        }
        // Primary and secondary card buttons
        button(ReferralProgramButtons(0, this@ReferralProgramPresenter))
        button(ReferralProgramButtons(1, this@ReferralProgramPresenter))
    }

    private fun loadData() {
        // The dismissal flag is persisted, so a card dismissed once stays hidden on every later
        // load.
        if (CardsPreferences.isReferralProgramDismissed()) {
            pushDismissCardState()
        } else {
            pushDisplayCardState(buildCard())
        }
    }

    /**
     * loadData runs only from here, so no card is pushed before currentPerson exists, and
     * onViewEvent needs its localId for the action URI.
     */
    override fun onPersonInitialized(person: Person) {
        loadData()
    }

    @Subscribe
    fun onShareCompleted(event: SharesheetReceiver.Event.CompletedShare) {
        // A completed share and a cancelled share both clear the flag. An event carrying another
        // token leaves it set, so this card stays blocked.
        if (event.requestToken == referralRequestToken) generateReferralAsked = false
    }

    @Subscribe
    fun onShareCancelled(event: SharesheetReceiver.Event.CancelledShare) {
        if (event.requestToken == referralRequestToken) generateReferralAsked = false
    }

    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is CardViewItemEvent.PrimaryButtonClicked -> {
                if (!generateReferralAsked) {
                    generateReferralAsked = true
                    event.moduleData.moduleCallback.onModuleActionAsked(
                            ModuleUri.performActionCiUri(ReferralProgramResolver.REFERRAL_URI.toString())
                                    .withParameter("ADSET", ADSET)
                                    .withParameter("REQUEST_TOKEN", referralRequestToken)
                                    .forPerson(currentPerson.localId).build()
                    )
                }
            }
            is CardViewItemEvent.SecondaryButtonClicked -> {
                // Persisted before the dismiss state is pushed, so the next loadData also takes
                // the dismiss branch.
                CardsPreferences.updateReferralProgram(true)
                pushDismissCardState()
            }
        }
    }

    /**
     * Fixed id that buildCard assigns as the card's ownerId.
     */
    override val cardOwnerId: String
        get() = "REFERRAL_PROGRAM"
}
