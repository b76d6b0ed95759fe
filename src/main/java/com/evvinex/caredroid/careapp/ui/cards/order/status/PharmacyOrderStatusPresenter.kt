/*
 * Shows a dashboard card describing a person's current pharmacy order state and reacts to its
 * button. When the person is initialized or changed, a coroutine on the main scope builds a new
 * repo for that person, then displays a card for its current state or dismisses the card when
 * there is none. The state object rides along as the card's data. A primary button click therefore
 * recovers it to route its action URL by scheme, and analytics reads its widget name from it.
 */
package com.evvinex.caredroid.careapp.ui.cards.order.status

import com.talmetec.amalia.ext.mainScope
import androidx.core.net.toUri
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.pushDismissCardState
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.pushDisplayCardState
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaModuleData
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.PharmacyOrderState
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonType
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigEmitter
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardType
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.cardConfig
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.webview.WebViewFragment
import com.evvinex.caredroid.careapp.utils.IntentUtils
import com.talmetec.amalia.core.ViewEvent
import kotlinx.coroutines.launch
import app.util.SharedHelpers

class PharmacyOrderStatusPresenter : BasePersonCareDroidPresenter(), CardConfigEmitter {

    override val cardOwnerId = "PHARMACY_STATUS_CARD"
    override val analyticsProvider = CardConfigAnalyticsProvider("Pharmacy", "Status", "", "Dashboard")

    private lateinit var stateRepo: PharmacyOrderStatusRepo
    private lateinit var allPossibleStates: Map<String, PharmacyOrderState?>

    /**
     * The button is added only when actionText is non-null. Storing the state in data is what lets
     * onViewEvent and appendToWidgetAnalytics cast it back; the timer task in this package also
     * calls this builder.
     */
    fun buildPharmacyStateCard(state: PharmacyOrderState) = cardConfig {
        ownerId = cardOwnerId
        type = CardType.Standard
        subheading = getString(R.string.pharmacy_order_state_subheading)
        headline = state.title
        icon { SharedHelpers.setCardIconIds(R.drawable.icon_pharmacy, this, R.color.colorPrimary) }
        body = state.body
        if (state.actionText != null) {
            button {
                type = CardButtonType.Primary
                text = state.actionText
            }
        }
        data = state
    }

    /**
     * Nothing happens unless both actionText and actionUrl are set, so a card whose button has
     * text but no URL ignores clicks.
     */
    private fun onActionRequested(state: PharmacyOrderState, data: AmaliaModuleData) {
        if (state.actionText != null && state.actionUrl != null) {
            val url = state.actionUrl.toUri()
            // Only http(s), evvinex and tel URLs lead anywhere; any other scheme is ignored
            // without an error.
            when (url.scheme) {
                "http", "https" -> data.moduleCallback.onModuleActionAsked(
                    ModuleUri.performActionView("open_bottom_sheet")
                        .withParcelableArgument(WebViewFragment.KEY_URL, url)
                        .withStringArgument(WebViewFragment.KEY_TITLE, state.title)
                        .forPerson(data.uri)
                        .on("web_view")
                        .build()
                )
                "evvinex" -> data.moduleCallback.onModuleActionAsked(
                    ModuleUri.performActionCiUri(state.actionUrl)
                        .forPerson(data.uri).build()
                )
                "tel" -> {
                    // The dial intent is handed to the module callback as a start-activity action.
                    // Only this scheme also records a "Phone call" analytics event, tagged with
                    // the state name and the current person's partner.
                    val intent = IntentUtils.createDialerIntent(url)
                    data.moduleCallback.onModuleActionAsked(
                        ModuleUri.performActionStartActivity(intent)
                            .forPerson(data.uri).build()
                    )
                    Analytics.getInstance().trackEvent(
                        Analytics.Event.builder()
                            .event("Phone call")
                            .source("Service")
                            .partner(currentPerson.partner)
                            .contentTag(state.name)
                            .build()
                    )
                }
                else -> return
            }
        }
    }

    override fun onPersonChanged(person: Person) {
        refreshOrderState(person)
    }

    override fun onPersonInitialized(person: Person) {
        refreshOrderState(person)
    }

    /**
     * Only primary button clicks are handled; every other event falls through silently.
     */
    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is CardViewItemEvent.PrimaryButtonClicked -> {
                // The cast holds for cards built by buildPharmacyStateCard, since each of them
                // carries its PharmacyOrderState as data.
                onActionRequested(event.cardConfig.data as PharmacyOrderState, event.moduleData)
            }
        }
    }

    override fun appendToWidgetAnalytics(widgetProperties: Analytics.Properties.WidgetProperties, cardConfig: CardConfig) {
        // The widget name comes from the state's analyticsName, so each order state reports under
        // its own name.
        widgetProperties.widgetName((cardConfig.data as PharmacyOrderState).analyticsName)
    }

    /**
     * Both person callbacks end here. Each call replaces stateRepo and allPossibleStates with ones
     * built for the given person before the card is updated.
     */
    private fun refreshOrderState(person: Person) {
        this.mainScope.launch {
            stateRepo = PharmacyOrderStatusRepo(applicationContext, person)

            allPossibleStates = stateRepo.allStates

            val currentState = stateRepo.currentState
            // A null current state means there is no order status to show, so the card is
            // dismissed rather than left showing an older state.
            if (currentState == null) this@PharmacyOrderStatusPresenter.pushDismissCardState()
            else this@PharmacyOrderStatusPresenter.pushDisplayCardState(buildPharmacyStateCard(currentState))
        }
    }

    fun testAllStates(states: PharmacyOrderStatusRepo) {
    }
}
