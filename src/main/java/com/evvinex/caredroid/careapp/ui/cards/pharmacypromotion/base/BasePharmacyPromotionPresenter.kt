package com.evvinex.caredroid.careapp.ui.cards.pharmacypromotion.base

import com.evvinex.caredroid.ContextHolder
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
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.flow.FlowResolver
import com.evvinex.caredroid.careapp.ui.modules.insurance.InsuranceLocalSettings
import com.evvinex.caredroid.careapp.ui.modules.insurance.humana.queryHumanaProviderPresent
import com.talmetec.amalia.core.ViewEvent
import com.talmetec.amalia.ui.ViewDelegate

/**
 * Base class to implement Presenter for pharmacy promotion cards.
 * Can store a state and switch it on user action (push events for card updates).
 * Generate analytics properties and emit user click on primary/secondary buttons.
 */
abstract class BasePharmacyPromotionPresenter : BasePersonCareDroidPresenter(), ModuleLocalSettings.Callback, CardConfigEmitter {

    override val analyticsProvider = CardConfigAnalyticsProvider("Pharmacy", "Offer", "Free home delivery", "Dashboard")

    var insuranceLocalSettings = InsuranceLocalSettings(ContextHolder.application, "insurance")
    open val analyticsPartner: String? = null
    // Current stage of the card sequence
    abstract val currentStage: Int
    /**
     * Number of stages in the card sequence; subclasses may change it.
     */
    open val sequenceSize = 3

    private val analyticsUtmCompaign: String
        get() = "pharmacy_card_" + currentStage

    private val analyticsVariant: String
        get() = "Card " + currentStage

    abstract fun buildCardForStage(stage: Int): CardConfig

    abstract fun refresh(person: Person)

    override fun observableModels(): List<Class<out BaseCachedModel>> =
            listOf(BelovedsInsuranceProviders::class.java)

    override fun onBindViewDelegate(viewDelegate: ViewDelegate) {
        super.onBindViewDelegate(viewDelegate)
        // Registered on bind and unregistered in onPresenterDestroyed; settings changes trigger
        // refresh through onModuleLocalSettingsChanged.
        insuranceLocalSettings.registerCallback(this)
    }

    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
        // Refresh card on insurance change
        if (dataClass == BelovedsInsuranceProviders::class.java) {
            refresh(currentPerson)
        }
    }

    override fun onModuleLocalSettingsChanged(key: String?) {
        // Any key change refreshes; the key is not inspected.
        refresh(currentPerson)
    }

    override fun onPersonChanged(person: Person) {
        refresh(person)
    }

    override fun onPersonInitialized(person: Person) {
        refresh(person)
    }

    override fun onPresenterDestroyed() {
        super.onPresenterDestroyed()
        // Unregisters so settings changes no longer reach this presenter after it is destroyed.
        insuranceLocalSettings.unregisterCallback(this)
    }

    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is CardViewItemEvent.PrimaryButtonClicked -> onPrimaryActionRequested(event.moduleData.moduleCallback)
            is CardViewItemEvent.SecondaryButtonClicked -> onSecondaryActionRequested(event.moduleData.moduleCallback)
        }
    }

    /**
     * Called when an action is asked from the view.
     * Override to exend / override logic when the action is asked.
     */
    open fun onPrimaryActionRequested(moduleCallback: ModuleCallback) {
        // The UTM campaign carries the current stage, e.g. stage 2 gives "pharmacy_card_2".
        val makeOfferCiUri = FlowResolver.generateMakeOfferCiUri("pharmacy_partner", "dashboard", "app_module", analyticsUtmCompaign)
        // Scoped to the current person so the flow acts on the beloved shown on the card.
        val perform = ModuleUri.performActionCiUri(makeOfferCiUri.toString()).forPerson(currentPerson.localId).build()
        moduleCallback.onModuleActionAsked(perform)
    }

    /**
     * Override to do logic when secondary action is asked.
     */
    open fun onSecondaryActionRequested(moduleCallback: ModuleCallback) {
    }

    fun eligibleForOrders(person: Person): Boolean {
        val plan = person.settings.pharmacyOrderState
        // Patients are never eligible, whatever their pharmacy order state.
        return !person.isPatient && plan == "pharmacy"
    }

    /**
     * Use this method for debug purpose only.
     * Override to add card reset logic for a given partner.
     */
    open fun onDebugForceNextCard() {
    }

    /**
     * Pushes the card for the current stage, or dismisses the card when the show date is invalid.
     */
    open fun pushCurrentPromotionStage() {
        // A dismiss is pushed instead of a stale card, so the view removes the card rather than
        // keeping the previous one.
        if (invalidShowDate()) {
            pushState(CardViewItemState.DismissCard(cardOwnerId))
        } else {
            val cardConfig = buildCardForStage(currentStage)
            pushState(CardViewItemState.DisplayCard(cardConfig))
        }
    }

    /**
     * Override and return true if the card should be dismissed instead of shown.
     */
    abstract fun invalidShowDate(): Boolean

    /**
     * Stores the new [hasHumanaProvider] state for next calls.
     * Returns true if cards should not be refreshed (no user relevant change). False if card should be refreshed.
     */
    open fun refreshObsolete(person: Person): Boolean {
        val hasHumanaProvider = person.queryHumanaProviderPresent()
        val personFieldChanges = person.fieldChanges
        val personChanged = personFieldChanges?.let {
            it.containsAny(importantFields) || it.contactChangedFields.isNotEmpty()
        }
        // Obsolete only when fieldChanges is non-null and reports no relevant change; a null
        // fieldChanges makes personChanged null, so the card refreshes.
        val obsolete = personChanged == false && hasHumanaProvider == this.hasHumanaProvider
        // Stored after the comparison so the next call compares against this result; the first
        // call compares against null and is never obsolete.
        this.hasHumanaProvider = hasHumanaProvider
        return obsolete
    }

    /**
     * Return a string based on beloved nickname / fullname and beloved or not.
     */
    fun personalizeString(messageFull: Int, messageNick: Int): String {
        // Self-care beloveds get the full message; others get the nickname variant filled with the
        // contact's best fit name.
        return if (currentPerson.isSelfCareBeloved) {
            getString(messageFull)
        } else {
            applicationContext.getString(messageNick, currentPerson.contact.bestFitName)
        }
    }

    /**
     * Null until refreshObsolete has run once, so the first comparison always reports a change.
     */
    var hasHumanaProvider: Boolean? = null

    override fun appendToWidgetAnalytics(widgetProperties: Analytics.Properties.WidgetProperties, cardConfig: CardConfig) {
        // Partner is only added when a subclass sets one.
        analyticsPartner?.also { widgetProperties.partner(it) }
        // Variant follows the stage, e.g. stage 1 gives "Card 1".
        widgetProperties.variant(analyticsVariant)
    }

    /**
     * Field names whose change in person.fieldChanges forces a card refresh in refreshObsolete.
     */
    val importantFields: HashSet<String> =
            hashSetOf("is_patient", "_id", "pharmacy_order_state")
}
