/*
 * Drives a dashboard card that suggests adding reminders to one medication of the current person.
 * Person initialization, a change of the person's id or name, and any Medication content change
 * all rerun refreshReminderCard on the IO pool, which pushes an obsolete or finished state or
 * prepares a card. A prepared card is stored in currentCard and is only pushed when the child
 * GlobalReminderPresenter reports DataLoaded, with that state embedded. Button clicks save
 * reminders through the child, record a dismissal in ReminderPromotionSharedPref, or open the
 * medication viewer.
 */
package com.evvinex.caredroid.careapp.ui.cards.reminderpromotion

import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.careapp.utils.getTagId
import com.evvinex.caredroid.ktx.isPresent

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaModuleData
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.controller.NetworkController
import com.evvinex.caredroid.careapp.model.Medication
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.PersonFieldChanges
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonType
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigEmitter
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardType
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.ExpansionTargets
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.ExpansionType
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.cardConfig
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.medications.details.globalreminder.GlobalReminderPresenter
import com.evvinex.caredroid.careapp.ui.modules.medications.details.globalreminder.GlobalReminderState
import com.evvinex.caredroid.ktx.IO_POOL_DISPATCHER
import com.j256.ormlite.stmt.QueryBuilder
import com.talmetec.amalia.core.ViewEvent
import com.talmetec.amalia.core.ViewState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import app.util.SharedHelpers
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.EmbeddedContent
import com.evvinex.caredroid.ktx.longToast

class ReminderPromotionPresenter : BasePersonCareDroidPresenter(), CardConfigEmitter {

    /**
     * Attached to every pushed state so the receiver can tell which card it concerns.
     */
    override val cardOwnerId: String = "REMINDER_PROMOTION_CARD"

    override val analyticsProvider: CardConfigAnalyticsProvider = CardConfigAnalyticsProvider(
        "Medication",
        "Information request",
        "Information requested",
        "Dashboard"
    )

    val TAG: String = getTagId()

    // Child presenter, created on first use once this presenter is bound to a view
    private val globalReminderPresenter by lazy {
        // Throws IllegalStateException when the child is first touched before a view is bound;
        // Kotlin's lazy does not cache the failure, so a later access tries again.
        check(viewLifecycleOwner != null) { "The parent presenter must be bound to a view delegate." }
        val presenter = GlobalReminderPresenter("Dashboard")
        childPresenters.add(presenter)
        presenter.initializePresenter(applicationContext, savedStateHandle)
        presenter
    }

    private var currentCard: CardConfig? = null
    private var currentMedication: Medication? = null

    override fun onBindViewLifecycleOwner(owner: LifecycleOwner) {
        super.onBindViewLifecycleOwner(owner)
        // This first access creates the child, and every state it emits is routed to
        // globalReminderStateReceived.
        globalReminderPresenter.bind(owner, ::globalReminderStateReceived)
    }

    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
        when (dataClass) {
            // Other model classes are ignored, matching observableModels.
            Medication::class.java -> refreshReminderCard(currentPerson)
            else -> Unit
        }
    }

    override fun observableModels(): List<Class<Medication>> {
        return listOf(Medication::class.java)
    }

    override fun onPersonInitialized(person: Person) {
        refreshReminderCard(person)
    }

    override fun onPersonChanged(person: Person, changes: PersonFieldChanges) {
        // Other person field changes leave the card as it is.
        if (changes.personIdChanged || changes.nameChanged) {
            refreshReminderCard(person)
        }
    }

    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is CardViewItemEvent.PrimaryButtonClicked -> saveReminderChangesAndNotify(event.cardConfig)
            is CardViewItemEvent.SecondaryButtonClicked -> dismissCard()
            is ReminderPromotionViewEvent.CustomReminderClicked -> {
                // Throws if currentMedication was cleared, which happens when a refresh found the
                // card obsolete.
                openMedicationViewerWithReminderChanges(event.moduleData, currentMedication!!)
            }
            else -> Unit
        }
    }

    private fun saveReminderChangesAndNotify(card: CardConfig) {
        // When offline, a toast is shown and nothing is saved, so the card stays visible.
        if (!ensureConnected()) return
        CoroutineScope(IO_POOL_DISPATCHER).launch {
            // The id is recorded before the child resolves, whatever the outcome of that call.
            currentMedication?.let { ReminderPromotionSharedPref.markRemindersAdded(it.id) }
            // The Boolean from the child is passed on unchanged as reminderWasAdded.
            val reminderWasAdded = globalReminderPresenter.resolveRemindersModifications(true, true)
            pushState(ReminderPromotionViewState.ReminderTaskFinished(cardOwnerId, reminderWasAdded))
        }
    }

    private fun dismissCard() {
        // With no current medication, only the dismissed state is pushed and nothing is recorded.
        currentMedication?.let { ReminderPromotionSharedPref.markCardDismissed(it.id) }
        pushState(ReminderPromotionViewState.ReminderTaskDismissed(cardOwnerId))
    }

    private fun refreshReminderCard(person: Person) {
        CoroutineScope(IO_POOL_DISPATCHER).launch {
            val medications = queryMedications(person.localId)

            // All three must hold. For example, one dirty medication with a labelled reminder
            // hides the card even when another medication is eligible, and so does being offline.
            val isGreenLight = listOf(
                medications.none { it.isDirty && it.reminders.any { reminder -> reminder.label.isPresent() } },
                !NetworkController.getInstance().isOffline,
                medications.any { it.getEligibleForReminderPromotion() }
            ).all { it }

            if (!isGreenLight) {
                // Clearing it makes the next refresh pick a medication by name again.
                currentMedication = null
                pushState(ReminderPromotionViewState.ReminderTaskObsolete(cardOwnerId))
                return@launch
            }

            // Keeps the medication already shown when it still exists and is eligible, so a content
            // refresh does not switch cards. Otherwise it takes the first eligible one by name.
            val medication = currentMedication
                ?.let { current -> medications.firstOrNull { it.localId == current.localId && it.getEligibleForReminderPromotion() } }
                ?: medications.sortedBy { it.name }.firstOrNull { it.getEligibleForReminderPromotion() }

            // Covers the case where no medication in the list is eligible.
            if (medication == null || !medication.getEligibleForReminderPromotion()) {
                pushState(ReminderPromotionViewState.ReminderTaskObsolete(cardOwnerId))
                return@launch
            }

            // The card is not pushed here: refreshData makes the child emit DataLoaded, and
            // globalReminderStateReceived pushes the stored card with that content.
            if (medication.reminders.isEmpty()) {
                currentCard = reminderCard(medication)
                globalReminderPresenter.refreshData(medication)
            } else {
                pushState(ReminderPromotionViewState.ReminderTaskFinished(cardOwnerId, false))
            }

            // Set after the branch so the next refresh keeps this medication while it stays
            // eligible.
            currentMedication = medication
        }
    }

    /**
     * Only DataLoaded matters. With no pending card nothing is pushed, and each later DataLoaded
     * replaces the embedded content and pushes the card again.
     */
    private fun globalReminderStateReceived(state: ViewState) {
        when (state) {
            is GlobalReminderState.DataLoaded -> currentCard =
                currentCard?.copy(embeddedContent = EmbeddedContent(state))?.also { pushShowCardState(it) }
            else -> Unit
        }
    }

    private fun pushShowCardState(card: CardConfig) {
        pushState(ReminderPromotionViewState.ReminderTaskStarted(card))
    }

    /**
     * Returns the online flag and shows a toast as a side effect when it is false.
     */
    private fun ensureConnected(): Boolean {
        return NetworkController.getInstance().isOnline.also { online ->
            if (!online)
                applicationContext.longToast(textRes = R.string.error_check_internet)
        }
    }

    /**
     * Reads the stored non-eligible ids on every call, so a dismissal or save takes effect at the
     * next refresh without any cached state.
     */
    private fun Medication.getEligibleForReminderPromotion(): Boolean = !isLockedByPharmacy
        && !isDirty
        && reminders.isEmpty()
        && id !in ReminderPromotionSharedPref.nonEligibleMedicationIds()
        && isActive
        && mShowMedReminders
        && !isAllergic

    private fun openMedicationViewerWithReminderChanges(moduleData: AmaliaModuleData, medication: Medication) {
        if (!ensureConnected()) return
        // The resolve runs in the background and is not awaited, so it runs alongside the viewer
        // request below.
        CoroutineScope(IO_POOL_DISPATCHER).launch {
            globalReminderPresenter.resolveRemindersModifications(true, true)
        }
        // Asks the host module to open the viewer for this medication's localId in the medications
        // module of its person.
        moduleData.moduleCallback.onModuleActionAsked(ModuleUri.performActionViewer()
            .forPerson(medication.personLocalId)
            .on("medications")
            .withId(medication.localId).build())
    }

    /**
     * Returns the person's rows that are not marked deleted and whose id column is set, sorted by
     * name. Sorting again in refreshReminderCard keeps the fallback choice alphabetical.
     */
    private fun queryMedications(personLocalId: Long): List<Medication> {
        val builder: QueryBuilder<Medication, *> = SharedHelpers.queryBuilderChecked(Medication::class.java, "this")
        builder.where().eq("person_local_id", personLocalId)
            .and().eq("is_deleted", false)
            .and().isNotNull("id")
        return builder.query()
            .sortedBy { it.name }
    }

    /**
     * Builds a standard card headed by the medication name. The primary button maps to
     * saveReminderChangesAndNotify and the secondary one to dismissCard, through the events
     * handled in onViewEvent.
     */
    private fun reminderCard(medication: Medication) = cardConfig {
        ownerId = cardOwnerId
        data = medication
        type = CardType.Standard
        subheading = getString(R.string.card_reminder_promotion_subheading)
        headline = medication.name
        // personalizeString on currentPerson picks between the two body strings.
        body = currentPerson.personalizeString(
            R.string.card_reminder_promotion_body,
            R.string.card_reminder_promotion_body_someone_else
        )
        button { type = CardButtonType.Primary; text = getString(R.string.card_reminder_promotion_button_primary) }
        button { type = CardButtonType.Secondary; text = getString(R.string.card_reminder_promotion_button_secondary) }
        expansion {
            type = ExpansionType.Hide
            targets = ExpansionTargets.CustomContentAndBelow
        }
    }
}
