/*
 * Drives a dashboard card that asks whether the current person is insured by Humana, and shows or
 * dismisses it based on that person's stored insurance state. Person lifecycle callbacks and
 * content changes on the insurance-provider model all route into loadData. loadData evaluates the
 * insurance queries on the IO pool and pushes either a display state built by buildCard or a
 * dismiss state. Each button click records the answer on the person, raises the sync flag and
 * reloads. The flag is consumed by the next insurance-provider content change, which starts one
 * sync for the person.
 */
package com.evvinex.caredroid.careapp.ui.cards.humana

import com.evvinex.caredroid.ContextHolder
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemState
import com.evvinex.caredroid.careapp.model.BelovedsInsuranceProviders
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigEmitter
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardType
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.cardConfig
import com.evvinex.caredroid.careapp.ui.modules.insurance.humana.hasAnsweredNoToHumanaInsurancePrompt
import com.evvinex.caredroid.careapp.ui.modules.insurance.humana.humanaUser
import com.evvinex.caredroid.careapp.ui.modules.insurance.humana.queryHumanaProviderPresent
import com.evvinex.caredroid.careapp.ui.modules.insurance.humana.queryInsuranceProviderKnown
import com.evvinex.caredroid.careapp.ui.modules.insurance.humana.setNotHumanaUser
import com.evvinex.caredroid.careapp.ui.utils.UiUtils
import com.evvinex.caredroid.ktx.IO_POOL_DISPATCHER
import com.talmetec.amalia.core.ViewEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.util.SharedHelpers
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonType

class HumanaSelfIdentificationPresenter : BasePersonCareDroidPresenter(), CardConfigEmitter {

    override val cardOwnerId = "HUMANA_SELF_IDENTIFICATION_CARD"

    /**
     * Raised by either button handler and cleared on the next insurance-provider change, so
     * several clicks before that change still lead to one sync call.
     */
    var sync = false

    override fun onPersonChanged(person: Person) = loadData()

    override fun onPersonInitialized(person: Person) = loadData()

    override val analyticsProvider = CardConfigAnalyticsProvider(
            "Insurance",
            "First use",
            "Humana insurance identification",
            "Dashboard"
    )
    override fun appendToWidgetAnalytics(widgetProperties: Analytics.Properties.WidgetProperties, cardConfig: CardConfig) {
        widgetProperties.customProperty("Provider", "humana")
    }

    /**
     * Only this model is observed, so onContentChanged reloads and possibly syncs only when the
     * person's insurance providers change.
     */
    override fun observableModels() = listOf(BelovedsInsuranceProviders::class.java)

    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
        if (dataClass == BelovedsInsuranceProviders::class.java) {
            loadData()
            if (sync) {
                // Cleared before syncing, so later provider changes not preceded by a click only
                // reload the card.
                sync = false
                UiUtils.sync(ContextHolder.application, currentPerson.localId, 62)
            }
        }
    }

    /**
     * Events other than the two button clicks are ignored.
     */
    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is CardViewItemEvent.PrimaryButtonClicked -> ctaHumanaUser()
            is CardViewItemEvent.SecondaryButtonClicked -> ctaHumanaNotMember()
        }
    }

    // The card stays only while the person's insurance is unknown and the prompt is unanswered.
    private fun loadData() {
        // Each call launches a separate coroutine, so a click-triggered reload and a following
        // content-change reload can each push a state.
        CoroutineScope(IO_POOL_DISPATCHER).launch {
            // The first true branch wins, and all three dismiss branches send the same owner id.
            // For example, a person with no known provider who answered no falls to the third
            // branch and is dismissed. The card is built only when every query is false.
            when {
                currentPerson.queryHumanaProviderPresent() -> pushState(CardViewItemState.DismissCard("HUMANA_SELF_IDENTIFICATION_CARD"))
                currentPerson.queryInsuranceProviderKnown() -> pushState(CardViewItemState.DismissCard("HUMANA_SELF_IDENTIFICATION_CARD"))
                currentPerson.hasAnsweredNoToHumanaInsurancePrompt() -> pushState(CardViewItemState.DismissCard("HUMANA_SELF_IDENTIFICATION_CARD"))
                else -> pushState(CardViewItemState.DisplayCard(buildCard()))
            }
        }
    }

    private fun ctaHumanaUser() {
        sync = true
        // Reloads right after recording the answer, so the card can dismiss without waiting for
        // the model-change callback.
        currentPerson.humanaUser(analyticsProvider.source.toLowerCase())
        loadData()
    }

    private fun ctaHumanaNotMember() {
        sync = true
        currentPerson.setNotHumanaUser(analyticsProvider.source.toLowerCase())
        loadData()
    }

    internal fun buildCard(): CardConfig = cardConfig {
        // Must equal the id used in the DismissCard states above, or dismissal would not match
        // this card.
        ownerId = cardOwnerId
        type = CardType.Standard

        subheading = getString(R.string.card_humana_self_identification_subheading)
        // Chooses the self-care or someone-else headline for the current person.
        headline = currentPerson.personalizeString(R.string.card_humana_self_identification_headline_self_care, R.string.card_humana_self_identification_headline_someone_else)
        body = getString(R.string.card_humana_self_identification_body)

        icon {
            SharedHelpers.setCardIconIds(R.drawable.icon_insurance, this, R.color.colorPrimary)
        }
        bannerVectorId = R.drawable.humana_logo_white_on_green_nopharm

        // The primary button is the member answer, handled by ctaHumanaUser through
        // PrimaryButtonClicked, and the secondary button below pairs with ctaHumanaNotMember.
        button {
            text = getString(R.string.card_humana_self_identification_cta_humana_member)
            type = CardButtonType.Primary
        }
        button {
            text = getString(R.string.card_humana_self_identification_cta_humana_not_member)
            type = CardButtonType.Secondary
        }
    }
}
