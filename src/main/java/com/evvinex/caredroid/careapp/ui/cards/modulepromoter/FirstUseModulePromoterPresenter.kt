/*
 * Builds the first-use set of module promoters for one person: an ordered map of eight promoters,
 * each given the application context, this presenter's owner id, the person and the prefs passed
 * in. The map is built on the default dispatcher. Each promoter is then judged only by its own
 * first-use eligibility check, never by the stale-usage rule. The model-class list names the
 * cached data types this presenter declares interest in.
 */
package com.evvinex.caredroid.careapp.ui.cards.modulepromoter

import com.evvinex.caredroid.careapp.model.CalendarEvent
import com.evvinex.caredroid.careapp.model.Card
import com.evvinex.caredroid.careapp.model.Journal
import com.evvinex.caredroid.careapp.model.MedicalProcedure
import com.evvinex.caredroid.careapp.model.Note
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.Todo
import com.evvinex.caredroid.careapp.model.Upload
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigEmitter
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.firstuse.CalendarPromoter
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.firstuse.FileUploadsPromoter
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.firstuse.InsurancePromoter
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.firstuse.JournalPromoter
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.firstuse.NotesPromoter
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.firstuse.SurgeriesPromoter
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.firstuse.TodosPromoter
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.firstuse.VaccinationsPromoter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FirstUseModulePromoterPresenter : ModulePromoterPresenter(),
    CardConfigEmitter {

    /**
     * Passed to every promoter as its owner id, so all cards built here carry this same value.
     */
    override val cardOwnerId: String = "FIRST_USE_PROMOTION"
    /**
     * Name of the preferences store that holds this presenter's dismissal and usage records.
     */
    override val modulePrefsName: String = "module_promoter_first_use_prefs"

    /**
     * Runs on the default dispatcher, so the promoters' constructors execute off the caller's
     * thread.
     */
    override suspend fun generatePromotionMapForPerson(
        person: Person,
        prefs: ModulePromoterPrefs
    ): LinkedHashMap<String, ModulePromoter> = withContext(Dispatchers.Default) {
        // A linked map keeps insertion order, so iteration yields the journal promoter first and
        // the surgeries promoter last. All eight keys differ, so no entry overwrites another.
        linkedMapOf(
            "FIRST_USE_PROMOTION_JOURNAL" to JournalPromoter(
                applicationContext,
                cardOwnerId,
                person,
                prefs
            ),
            "FIRST_USE_PROMOTION_INSURANCE" to InsurancePromoter(
                applicationContext,
                cardOwnerId,
                person,
                prefs
            ),
            "FIRST_USE_PROMOTION_CALENDAR" to CalendarPromoter(
                applicationContext,
                cardOwnerId,
                person,
                prefs
            ),
            "FIRST_USE_PROMOTION_TODOS" to TodosPromoter(
                applicationContext,
                cardOwnerId,
                person,
                prefs
            ),
            "FIRST_USE_PROMOTION_FILES" to FileUploadsPromoter(
                applicationContext,
                cardOwnerId,
                person,
                prefs
            ),
            "FIRST_USE_PROMOTION_NOTES" to NotesPromoter(
                applicationContext,
                cardOwnerId,
                person,
                prefs
            ),
            "FIRST_USE_PROMOTION_VACCINATIONS" to VaccinationsPromoter(
                applicationContext,
                cardOwnerId,
                person,
                prefs
            ),
            "FIRST_USE_PROMOTION_SURGERIES" to SurgeriesPromoter(
                applicationContext,
                cardOwnerId,
                person,
                prefs
            )
        )
    }

    /**
     * A promoter qualifies only when its module was never marked used, no engagement is found now,
     * it has been dismissed fewer than three times, and at least two weeks have passed since its
     * last dismissal.
     */
    override suspend fun isEligible(promoter: ModulePromoter): Boolean =
        promoter.isEligibleForFirstUsePromotion()

    /**
     * Seven cached model types are listed, which does not line up one to one with the eight
     * promoters; for example, Card appears although no promoter carries that name.
     */
    override fun observableModels(): List<Class<out BaseCachedModel>> = listOf(
        Journal::class.java,
        Todo::class.java,
        Card::class.java,
        CalendarEvent::class.java,
        Upload::class.java,
        Note::class.java,
        MedicalProcedure::class.java
    )
}
