/*
 * Drives a dashboard card that asks for a person's conditions and saves the entered rows into
 * their dossier. The card shows only while the dossier holds no conditions and the per-person
 * finished flag is unset. Row edits arrive as custom content events and are kept in an id-to-text
 * map, which every rebuilt card renders. The storing flag links a save to the Dossier change it
 * later causes: it makes that callback show a success overlay instead of reloading, and it is
 * cleared only when the overlay reports done.
 */
package com.evvinex.caredroid.careapp.ui.cards.conditions

import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.Dossier
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.PersonFieldChanges
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonType
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigEmitter
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardType
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.cardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.pushDismissCardState
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.pushDisplayCardState
import com.evvinex.caredroid.careapp.ui.cards.preferences.CardsPreferences
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.talmetec.amalia.core.ViewEvent

import kotlinx.coroutines.launch

class ConditionsCardPresenter : BasePersonCareDroidPresenter(), CardConfigEmitter {

    override val analyticsProvider: CardConfigAnalyticsProvider = CardConfigAnalyticsProvider(
        "Profile",
        "First use",
        "Conditions",
        "Dashboard")

    /**
     * Also becomes the card's ownerId in buildCard, so the view item's viewType is this string's
     * hash.
     */
    override val cardOwnerId = "CONDITIONS"

    /**
     * Maps row id to entered text. mutableMapOf keeps insertion order, so rows are saved in the
     * order their ids first appeared. Empty texts remain as entries until they are removed.
     */
    private val conditions = mutableMapOf<String, String>()
    /**
     * True from the dossier store until the overlay is done. While it is set, person changes do
     * not reload the card.
     */
    private var storing = false

    override fun observableModels() = mutableListOf(Dossier::class.java)

    override fun onPersonInitialized(person: Person) {
        loadCard(person)
    }

    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
        if (Dossier::class.java == dataClass) {
            // A Dossier change while not storing re-checks whether the card should show. During a
            // save the change comes from our own store, so the card is pushed again with the
            // overlay rather than dismissed because conditions now exist.
            when {
                !storing -> loadCard(currentPerson)
                storing -> pushDisplayCardState(buildCard(true))
            }
        }
    }

    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is CardViewItemEvent.SecondaryButtonClicked -> onSecondaryButtonClicked()
            is CardViewItemEvent.OverlayIsDone -> {
                // Clearing storing only after the dismiss ends the save. Until this point, further
                // Dossier changes would keep re-pushing the overlay.
                pushDismissCardState()
                storing = false
            }
            is CardViewItemEvent.CustomContentEvent -> {
                val customViewEvent = event.customContentEvent
                when (customViewEvent) {
                    is ConditionsCardViewEvent.ConditionChanged -> {
                        conditions[customViewEvent.id] = customViewEvent.text
                        pushDisplayCardState(buildCard())
                    }
                    is ConditionsCardViewEvent.RemoveCondition -> {
                        conditions.remove(customViewEvent.id)
                        pushDisplayCardState(buildCard())
                    }
                }
            }
        }
    }

    override fun onPersonChanged(person: Person, changes: PersonFieldChanges) {
        if (!storing) loadCard(person)
    }

    private fun loadCard(person: Person) {
        // Blank or null conditions with the flag unset show the card. Any saved conditions, or a
        // finished flag, dismiss it.
        mainScope.launch {
            val dossier = person.dossier
            val hasConditions = dossier.conditions.orEmpty().isNotEmpty()
            if (!hasConditions && !CardsPreferences.cardsConditionsFinished(ModuleUri.getPersonId(uri))) {
                pushDisplayCardState(buildCard())
            } else {
                pushDismissCardState()
            }
        }
    }

    /**
     * With no text entered in any row the secondary button means "not now" and just dismisses.
     */
    private val isDismissMode: Boolean get() = conditions.values.all { it.isEmpty() }

    /**
     * Called on secondary button click.
     */
    private fun onSecondaryButtonClicked() {
        val personId = ModuleUri.getPersonId(uri)
        // The flag is set before either branch, so the card is not offered again even after "not
        // now". Any later click does nothing.
        if (!CardsPreferences.cardsConditionsFinished(personId)) {
            CardsPreferences.cardsConditionsSetFinished(personId, true)
            when {
                isDismissMode -> pushDismissCardState()
                else -> updateDossier()
            }
        }
    }

    /**
     * Stores the entered conditions in the current person's [Dossier].
     */
    private fun updateDossier() {
        // Puts a newline after each non-empty text that is not the map's last entry. For example,
        // values a, empty, b give "a\nb".
        val conditionText = buildString {
            for ((index, value) in conditions.values.withIndex()) {
                if (value.isNotEmpty()) {
                    append(value)
                    if (index < conditions.size - 1) {
                        append("\n")
                    }
                }
            }
        }
        if (conditionText.isNotEmpty()) {
            val dossier = currentPerson.dossier
            dossier.conditions = conditionText
            // This must come before the store, because the Dossier change that the store causes
            // checks this flag.
            storing = true
            Content.get().edit().store(DOSSIER_UPDATE_ID, Dossier::class.java, currentPerson.dossier)
        }
    }

    override fun appendToWidgetAnalytics(widgetProperties: Analytics.Properties.WidgetProperties, cardConfig: CardConfig) {
        with(widgetProperties) {
            // Counts every map entry, including rows whose text is empty.
            count(conditions.size)
        }
    }

    /**
     * showOverlay is true only for the Dossier change after a save. The live map, not a copy, is
     * placed in the embedded state.
     */
    private fun buildCard(showOverlay: Boolean = false) = cardConfig {
        ownerId = cardOwnerId
        type = CardType.Standard
        headline = getString(R.string.card_condition_headline)
        subheading = getString(R.string.card_condition_subheading)
        body = currentPerson.personalizeString(R.string.card_condition_body_self_care, R.string.card_condition_body_someone_else)
        button {
            type = CardButtonType.Secondary
            text = when {
                isDismissMode -> getString(R.string.card_condition_cta_not_now)
                else -> getString(R.string.card_condition_cta_save)
            }
        }
        embeddedContent {
            state = ConditionsCardViewState.ConditionsState(conditions)
        }
        if (showOverlay) {
            overlay {
                revealColorId = R.color.green_500
                icon = R.drawable.icon_success
                subheader = getString(R.string.card_condition_overlay_subheader)
                headline = getString(R.string.card_condition_overlay_headline)
            }
        }
    }

    companion object {
        /**
         * Request id for the dossier store, derived from this class's simple name and a fixed key.
         */
        private val DOSSIER_UPDATE_ID =
                Authorities.createLoaderId(tagId(), "dossier.update.id").toLong()

        private fun tagId(): String = ConditionsCardPresenter::class.java.simpleName
    }
}
