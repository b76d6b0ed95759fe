/*
 * Builds and judges stale-usage promotions for a person, as a ModulePromoterPresenter that is also
 * a CardConfigEmitter. For each person it creates eight module promoters. All of them share the
 * presenter's applicationContext, its owner id, that person and the supplied ModulePromoterPrefs.
 * Whether a promoter qualifies is left entirely to that promoter's own stale-usage check. The
 * owner id and prefs name are fixed strings, and observableModels lists the cached model classes
 * this presenter declares.
 */
package com.evvinex.caredroid.careapp.ui.cards.modulepromoter

import com.evvinex.caredroid.careapp.model.CalendarEvent
import com.evvinex.caredroid.careapp.model.Card
import com.evvinex.caredroid.careapp.model.Journal
import com.evvinex.caredroid.careapp.model.Note
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.Todo
import com.evvinex.caredroid.careapp.model.Upload
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigEmitter
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.renewals.StaleCalendarPromoter
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.renewals.StaleFileUploadsPromoter
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.renewals.StaleInsurancePromoter
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.renewals.StaleJournalPromoter
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.renewals.StaleMedicationPromoter
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.renewals.StaleNotesPromoter
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.renewals.StaleTodosPromoter
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.renewals.StaleTrackingPromoter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StaleUseModulePromoterPresenter: ModulePromoterPresenter(), CardConfigEmitter {
    /**
     * Handed to every promoter constructed below, so all their cards carry this same owner id.
     */
    override val cardOwnerId: String
        get() = "STALE_USE_PROMOTION"
    /**
     * A getter over a literal, so every instance and every call yield the same name.
     */
    override val modulePrefsName: String
        get() = "stale_use_promoter_prefs"

    override suspend fun generatePromotionMapForPerson(
        person: Person,
        prefs: ModulePromoterPrefs
    ): LinkedHashMap<String, ModulePromoter> {
        // Construction runs on Dispatchers.Default rather than the caller's dispatcher; the caller
        // suspends until the whole map is returned.
        return withContext(Dispatchers.Default) {
            // linkedMapOf keeps insertion order, so iteration visits medications first and notes
            // last, and reordering these pairs changes that order. The eight keys are distinct
            // literals, so no entry replaces another.
            linkedMapOf(
                "STALE_USAGE_PROMOTION_MEDICATIONS" to
                        StaleMedicationPromoter(applicationContext, cardOwnerId, person, prefs),
                "STALE_USAGE_PROMOTION_TRACKERS" to
                        StaleTrackingPromoter(applicationContext, cardOwnerId, person, prefs),
                "STALE_USAGE_PROMOTION_JOURNAL" to
                        StaleJournalPromoter(applicationContext, cardOwnerId, person, prefs),
                "STALE_USAGE_PROMOTION_INSURANCE" to
                        StaleInsurancePromoter(applicationContext, cardOwnerId, person, prefs),
                "STALE_USAGE_PROMOTION_CALENDAR" to
                        StaleCalendarPromoter(applicationContext, cardOwnerId, person, prefs),
                "STALE_USAGE_PROMOTION_TODOS" to
                        StaleTodosPromoter(applicationContext, cardOwnerId, person, prefs),
                "STALE_USAGE_PROMOTION_FILES" to
                        StaleFileUploadsPromoter(applicationContext, cardOwnerId, person, prefs),
                "STALE_USAGE_PROMOTION_NOTES" to
                        StaleNotesPromoter(applicationContext, cardOwnerId, person, prefs))
        }
    }

    override suspend fun isEligible(promoter: ModulePromoter): Boolean {
        // No extra condition is applied here; the promoter alone decides eligibility.
        return promoter.isEligibleForStaleUsagePromotion()
    }

    override fun observableModels(): List<Class<out BaseCachedModel>> {
        // A new list of six classes is built on every call.
        return listOf(
            Journal::class.java, Todo::class.java, Card::class.java,
            CalendarEvent::class.java, Upload::class.java, Note::class.java)

    }

}
