/*
 * Shows the drugstore module as a card list and turns card taps into navigation requests sent
 * through the module callback. When a view delegate binds, it creates a child fulfillment-pharmacy
 * presenter, and each state that child pushes rebuilds the card list and publishes it as a loaded
 * recycler state. A primary-button tap is routed by the card's owner id: it records analytics and
 * then opens either a web bottom sheet with tracking parameters or a partner-offer flow. A retail
 * launch event opens the same web flow but records no widget tap.
 */
package com.evvinex.caredroid.careapp.ui.modules.drugstore

import android.net.Uri
import com.evvinex.caredroid.ktx.isPresent
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BaseCareDroidPresenter
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaModuleData
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardRecyclerViewItem
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonType
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardType
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.cardConfig
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.flow.FlowResolver
import com.evvinex.caredroid.careapp.ui.modules.fulfillmentpharmacy.FulfillmentPharmacyPresenter
import com.evvinex.caredroid.careapp.ui.modules.fulfillmentpharmacy.FulfillmentPharmacyViewState
import com.evvinex.caredroid.careapp.ui.modules.webview.WebViewFragment
import app.util.SharedHelpers
import com.talmetec.amalia.core.ViewEvent
import com.talmetec.amalia.core.ViewState
import com.talmetec.amalia.ui.ViewDelegate
import com.talmetec.amalia.ui.recyclerview.RecyclerViewState

/**
 * Default tracking values, appended by openVitaminsFlow only when the source ci uri has no UTM
 * properties.
 */
private const val UTM_SOURCE_EVVINEX = "exampleapp"
private const val UTM_CAMPAIGN_DRUGSTORE_MODULE = "drugstore module"
private const val UTM_MEDIUM_MOBILE_APP = "mobile app"
private const val UTM_CAMPAIGN = ""
/**
 * Tracking values passed to the partner-offer ci uri that openPharmacyFlow generates.
 */
private const val UTM_SOURCE = "drugstore_module"
private const val UTM_MEDIUM = "app_module"

internal class DrugstorePresenter : BaseCareDroidPresenter() {

    //----------------------------------------------------------------------------------------------
    // MARK: - Properties

    private val fulfillmentPharmacyPresenter: FulfillmentPharmacyPresenter by lazy {
        // The lazy value is first read in onBindViewDelegate after the super call, so a presenter
        // with no view lifecycle owner fails here with IllegalStateException instead of building a
        // child that has no lifecycle.
        check(viewLifecycleOwner != null) { "The parent presenter must be bound to a view delegate." }
        // Built once: it is registered as a child presenter and shares this presenter's
        // application context and saved state handle.
        FulfillmentPharmacyPresenter().also {
            childPresenters.add(it)
            it.initializePresenter(applicationContext, savedStateHandle)
        }
    }

    /**
     * Assigned only in fulfillmentStateReceived, so reading it before the child's first state
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var cards: List<CardConfig>

    //----------------------------------------------------------------------------------------------
    // MARK: - BaseCareDroidPresenter Methods

    override fun onBindViewDelegate(viewDelegate: ViewDelegate) {
        super.onBindViewDelegate(viewDelegate)

        // Each state the child emits for this lifecycle owner rebuilds the card list.
        fulfillmentPharmacyPresenter.bind(viewDelegate.viewDelegateLifecycleOwner) {
            fulfillmentStateReceived(it)
        }

        Analytics.getInstance().trackModuleViewed("Drugstore", false)
    }

    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is CardViewItemEvent.PrimaryButtonClicked -> {
                with(event) {
                    // An owner id that matches neither case is ignored, and no analytics are
                    // recorded for it.
                    when (cardConfig.ownerId) {
                        "DRUGSTORE_VITAMINS_CARD" -> {
                            trackWidgetTapped("Vitamins")
                            openVitaminsFlow(moduleData)
                        }
                        "DRUGSTORE_PHARMACY_CARD" -> {
                            trackWidgetTapped("Pharmacy")
                            // Pharmacy taps record a second item-viewed event on top of the
                            // widget-tap event.
                            Analytics.builder()
                                    .itemViewed("Drugstore")
                                    .serviceOffer("Pharmacy")
                                    .trackEvent()
                            openPharmacyFlow(moduleData)
                        }
                    }
                }
            }

            is DrugstoreViewEvent.LaunchRetail -> {
                // Opens the same vitamins flow as the card button but skips trackWidgetTapped.
                openVitaminsFlow(event.moduleData)
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    // MARK: - Drugstore Methods

    private fun buildVitaminsCard() = cardConfig {
        ownerId = "DRUGSTORE_VITAMINS_CARD"
        type = CardType.Standard
        subheading = getString(R.string.drugstore_vitamins_card_subheading)
        headline = getString(R.string.drugstore_vitamins_card_headline)
        icon {
            SharedHelpers.setCardIconIds(R.drawable.icon_delivery, this, R.color.colorPrimary)
        }
        body = getString(R.string.drugstore_vitamins_card_body)
        bannerVectorId = R.drawable.drugstore_vitamin_header
        button {
            type = CardButtonType.Primary
            text = getString(R.string.drugstore_vitamins_card_btn)
        }
    }

    private fun buildPharmacyCard() = cardConfig {
        ownerId = "DRUGSTORE_PHARMACY_CARD"
        type = CardType.Standard
        subheading = getString(R.string.drugstore_pharmacy_card_subheading)
        headline = getString(R.string.drugstore_pharmacy_card_headline)
        icon {
            SharedHelpers.setCardIconIds(R.drawable.icon_delivery, this, R.color.colorPrimary)
        }
        body = getString(R.string.drugstore_pharmacy_card_body)
        bannerVectorId = R.drawable.drugstore_delivery_header
        button {
            type = CardButtonType.Primary
            text = getString(R.string.drugstore_pharmacy_card_btn)
        }
    }

    //----------------------------------------------------------------------------------------------
    // MARK: - Navigation Methods

    private fun openVitaminsFlow(data: AmaliaModuleData) {
        val uri = Uri.parse(getString(R.string.drugstore_vitamins_card_url))
        val urlUris = uri.buildUpon()

        // The module's own uri may carry a source ci uri, and its UTM pairs override the defaults.
        val ciUri = ModuleUri.getStringArgument(data.uri, DrugstoreViewFragment.Parameters.SOURCE_CIURI)
        val utmProperties = ModuleCiUri.getUtmProperties(ciUri)
        // Either every UTM pair from the source is appended in iteration order, or the three
        // defaults are; the two sets are never mixed. The builder percent-encodes values, so the
        // space in the default campaign is sent as %20.
        if (isPresent(utmProperties)) {
            utmProperties.iterator().forEach { utm ->
                urlUris.appendQueryParameter(utm.first, utm.second)
            }
        } else {
            urlUris.appendQueryParameter("utm_source", UTM_SOURCE_EVVINEX)
            urlUris.appendQueryParameter("utm_campaign", UTM_CAMPAIGN_DRUGSTORE_MODULE)
            urlUris.appendQueryParameter("utm_medium", UTM_MEDIUM_MOBILE_APP)
        }

        // Asks the host to open a bottom sheet running the web view, with the built URL and a
        // header title, scoped to the same person uri.
        val action = ModuleUri.performActionView("open_bottom_sheet")
                .withParcelableArgument(WebViewFragment.KEY_URL, urlUris.build())
                .withStringArgument(WebViewFragment.KEY_TITLE, getString(R.string.drugstore_vitamins_card_url_header_title))
                .forPerson(data.uri)
                .on("web_view")
                .build()

        // This presenter does no navigation itself; the module callback carries out the action.
        data.moduleCallback.onModuleActionAsked(action)
    }

    private fun openPharmacyFlow(data: AmaliaModuleData) {
        // The partner-offer flow takes the fixed pharmacy partner key plus this module's source,
        // medium and campaign values.
        val ciUri = FlowResolver.generateMakeOfferCiUri(
            "pharmacy_partner",
            UTM_SOURCE,
            UTM_MEDIUM,
            UTM_CAMPAIGN
        )

        val action = ModuleUri.performActionCiUri(ciUri.toString())
                .forPerson(data.uri)
                .build()

        data.moduleCallback.onModuleActionAsked(action)
    }

    private fun trackWidgetTapped(widgetType: String) {
        // Both card types report the same widget state and the same "Primary" action and differ
        // only in the widget type.
        Analytics.builder()
                .widgetTapped()
                .widgetType(widgetType)
                .widgetState("Drugstore 1")
                .action("Primary")
                .trackEvent()
    }

    //----------------------------------------------------------------------------------------------
    // MARK: - State Methods

    private fun fulfillmentStateReceived(state: ViewState) {
        // Every state, including the two fulfillment states, gives a list with only the vitamins
        // card.
        cards = when (state) {
            is FulfillmentPharmacyViewState.HumanaFulfillment, is FulfillmentPharmacyViewState.SamsFulfillment ->
                listOf(buildVitaminsCard())
            else ->
                listOf(buildVitaminsCard())
        }

        val items = cards.map { CardRecyclerViewItem(it) }
        // Replaces the whole list shown by the recycler view delegate.
        pushState(RecyclerViewState.ListLoaded(items))
    }

}
