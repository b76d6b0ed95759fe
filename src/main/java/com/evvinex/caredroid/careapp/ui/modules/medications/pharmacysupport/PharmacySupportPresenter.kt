/*
 * Shows a pharmacy support card for the current person, driven by a child fulfillment-pharmacy
 * presenter. Binding a view delegate creates that child on first use and subscribes
 * onFulfillmentPharmacyChanged to its view states. The HumanaFulfillment state stores the pharmacy
 * and pushes the card, and any other state dismisses it. A primary-button click tracks a
 * phone-call event, then asks the module callback to start a dialer activity for the stored
 * pharmacy's number.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.pharmacysupport

import android.content.Context
import android.net.Uri

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaModuleData
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.model.FulfillmentPharmacy
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonType
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigEmitter
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardType
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.ExpansionTargets
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.ExpansionType
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.cardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.pushDismissCardState
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.pushDisplayCardState
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.fulfillmentpharmacy.FulfillmentPharmacyPresenter
import com.evvinex.caredroid.careapp.ui.modules.fulfillmentpharmacy.FulfillmentPharmacyViewState
import com.evvinex.caredroid.careapp.ui.modules.fulfillmentpharmacy.analyticsPartner
import com.evvinex.caredroid.careapp.ui.modules.fulfillmentpharmacy.phoneNumberUri
import com.evvinex.caredroid.careapp.utils.IntentUtils
import com.talmetec.amalia.core.ViewEvent
import com.talmetec.amalia.core.ViewState
import com.talmetec.amalia.ui.ViewDelegate

class PharmacySupportPresenter(
    val analyticsSource: String
) : BasePersonCareDroidPresenter(), CardConfigEmitter {

    override val analyticsProvider: CardConfigAnalyticsProvider? = null
    /**
     * Used as the card's ownerId in buildHumanaSupportCard and by the emitter's push calls, so
     * both refer to the same card.
     */
    override val cardOwnerId: String = "PHARMACY_SUPPORT_CARD"

    // Child presenter, created on first access; requires this presenter to be bound to a view delegate.
    private val fulfillmentPharmacyPresenter by lazy {
        // Throws IllegalStateException if touched before a lifecycle owner exists, which is why
        // onBindViewDelegate reads it only after calling super.
        checkNotNull(viewLifecycleOwner) { "The parent presenter must be bound to a view delegate." }
        FulfillmentPharmacyPresenter().also { presenter ->
            childPresenters.add(presenter)
            presenter.initializePresenter(applicationContext, savedStateHandle)
        }
    }

    /**
     * Assigned only when a HumanaFulfillment state arrives. A click handled before that makes
     * openIntentDialer throw UninitializedPropertyAccessException.
     */
    private lateinit var fulfillmentPharmacy: FulfillmentPharmacy

    private fun onFulfillmentPharmacyChanged(viewState: ViewState) {
        if (viewState is FulfillmentPharmacyViewState.HumanaFulfillment) {
            // Stored before the card is pushed, so the dial action behind the card's button has a
            // pharmacy to read.
            fulfillmentPharmacy = viewState.fulfillmentPharmacy
            pushDisplayCardState(buildHumanaSupportCard(applicationContext))
        } else {
            // Dismissing does not clear fulfillmentPharmacy; the last stored value stays.
            pushDismissCardState()
        }
    }

    override fun onPersonInitialized(person: Person) {
    }

    override fun onViewEvent(event: ViewEvent) {
        // Other card events, such as secondary-button clicks, are ignored.
        if (event is CardViewItemEvent.PrimaryButtonClicked) {
            openIntentDialer(event.moduleData)
        }
    }

    private fun openIntentDialer(amaliaModuleData: AmaliaModuleData) {
        // Tracked before the dial request, so the event is logged even if starting the activity
        // fails.
        Analytics.builder()
            .phoneCall()
            .source(analyticsSource)
            .partner(fulfillmentPharmacy.analyticsPartner)
            .trackEvent()

        // phoneNumberUri is a string resource id, resolved through getString and then parsed into
        // the Uri the dialer intent needs.
        val dialerIntent = IntentUtils.createDialerIntent(Uri.parse(getString(fulfillmentPharmacy.phoneNumberUri)))
        amaliaModuleData.moduleCallback.onModuleActionAsked(
            ModuleUri
                .performActionStartActivity(dialerIntent)
                .forPerson(amaliaModuleData.uri)
                .build()!!
        )
    }

    fun buildHumanaSupportCard(context: Context): CardConfig {
        // This local helper shadows the presenter's getString, so card text resolves through the
        // context that is passed in.
        fun getString(strRes: Int): String = context.getString(strRes)

        return cardConfig {
            ownerId = cardOwnerId
            type = CardType.Standard
            subheading = getString(R.string.card_fulfillment_pharmacy_support_subheading)
            bannerVectorId = R.drawable.humana_logo_white_on_green_pharm
            body = currentPerson.personalizeString(
                R.string.card_fulfillment_pharmacy_support_humana_body_self_care,
                R.string.card_fulfillment_pharmacy_support_humana_body_someone_else,
            )
            button {
                type = CardButtonType.Primary
                // A format resource with the display phone number inserted as its argument.
                text = context.getString(
                    R.string.card_fulfillment_pharmacy_support_humana_button_call,
                    getString(R.string.humana_pharmacy_phone_display)
                )
            }
            expansion {
                type = ExpansionType.Hide
                targets = ExpansionTargets.HeadlineAndBelow
            }
        }
    }

    override fun onBindViewDelegate(viewDelegate: ViewDelegate) {
        super.onBindViewDelegate(viewDelegate)
        // Every view state emitted by the child is delivered to onFulfillmentPharmacyChanged for
        // the lifetime of this delegate's lifecycle owner.
        fulfillmentPharmacyPresenter.bind(viewDelegate.viewDelegateLifecycleOwner, ::onFulfillmentPharmacyChanged)
    }
}
