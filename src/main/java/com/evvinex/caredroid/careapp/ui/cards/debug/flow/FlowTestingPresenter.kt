/*
 * Presents the debug flow card. It reloads the card when the person is initialized, when cached
 * PaymentMethod models change, or when the person's name changes. Each load queries the person's
 * payment methods and pharmacies on the main scope, wraps them in FlowTestingData and pushes a
 * card config that embeds them as DebugDataLoaded state. A click on the card's primary button asks
 * the module callback to perform the payment offer action for the person.
 */
package com.evvinex.caredroid.careapp.ui.cards.debug.flow

import com.talmetec.amalia.ext.mainScope
import android.net.Uri
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.pushDisplayCardState
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaModuleData
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.PharmacyPilot
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.payment.PaymentMethod
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigEmitter
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonType
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardType
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.cardConfig
import com.evvinex.caredroid.careapp.ui.common.queryable.queryFulfillmentPharmacies
import com.evvinex.caredroid.careapp.ui.common.queryable.paymentMethodForBraintree
import com.evvinex.caredroid.careapp.ui.common.queryable.paymentMethodForStripe
import com.evvinex.caredroid.careapp.ui.common.queryable.promotedPharmacy
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.flow.FlowResolver
import com.evvinex.caredroid.careapp.ui.modules.payment.PaymentResolver
import com.talmetec.amalia.core.ViewEvent
import kotlinx.coroutines.launch

class FlowTestingPresenter : BasePersonCareDroidPresenter(), CardConfigEmitter {

    /**
     * Starts out null, and nothing in this class assigns it.
     */
    override var analyticsProvider: CardConfigAnalyticsProvider? = null

    /**
     * The card's owner id; FlowTestingCardViewItem hashes it to get its view type.
     */
    override val cardOwnerId = "FLOW_TESTING_CARD"

    /**
     * Each load builds a new config. The button defines only its type and text, and its clicks
     * reach onViewEvent as PrimaryButtonClicked.
     */
    private fun buildCard(data: FlowTestingData) = cardConfig {
        ownerId = cardOwnerId
        type = CardType.DebugOnly
        subheading = "Debug - Flows"
        embeddedContent {
            state = FlowTestingViewState.DebugDataLoaded(data)
        }
        button {
            type = CardButtonType.Primary
            text = "Open payment flow"
        }
    }

    private fun loadTestingData(person: Person) {
        this.mainScope.launch {
            // These queries run one after another in the same coroutine, and the card is pushed
            // only after all of them have returned.
            val braintreePaymentMethod = person.paymentMethodForBraintree()
            val stripePaymentMethod = person.paymentMethodForStripe()
            val promotedPharmacy = person.promotedPharmacy()
            // Only the first fulfillment pharmacy is kept, and an empty result gives null.
            val fulfillmentPharmacy = person.queryFulfillmentPharmacies().firstOrNull()
            // This flag is read when the load runs, and it is not observed for later changes.
            val samsPilotEnabled = PharmacyPilot.PHARMACY_PILOT_EXPERIENCE_ENABLED

            val testingData = FlowTestingData(braintreePaymentMethod,
                stripePaymentMethod,
                promotedPharmacy,
                fulfillmentPharmacy,
                samsPilotEnabled)
            this@FlowTestingPresenter.pushDisplayCardState(buildCard(testingData))
        }
    }

    private fun openPaymentsFlow(moduleData: AmaliaModuleData) {
        // Builds a make-offer ci URI for the payment offer, then wraps it as a perform-action URI
        // scoped to the person in the module's URI.
        val ciUri: Uri = FlowResolver.generateMakeOfferCiUri(PaymentResolver.OFFER_NAME_PAYMENT)
        moduleData.moduleCallback.onModuleActionAsked(ModuleUri.performActionCiUri(ciUri.toString())
            .forPerson(moduleData.uri)
            .build())
    }

    /**
     * Only PaymentMethod changes call onContentChanged, which reloads for the current person.
     */
    override fun observableModels(): List<Class<out BaseCachedModel>> = listOf(
        PaymentMethod::class.java
    )

    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
        loadTestingData(currentPerson)
    }

    override fun onPersonChanged(person: Person) {
        // A null fieldChanges counts as no name change, so any edit other than a name change does
        // not reload the card.
        if (person.fieldChanges?.nameChanged == true) {
            loadTestingData(person)
        }
    }

    override fun onPersonInitialized(person: Person) {
        loadTestingData(person)
    }

    override fun onViewEvent(event: ViewEvent) {
        // Events other than a primary button click have no effect.
        when (event) {
            is CardViewItemEvent.PrimaryButtonClicked -> openPaymentsFlow(event.moduleData)
        }
    }
}
