/*
 * Defines one promotional card. An implementation supplies the person, prefs, card config and
 * engagement check, and the interface derives eligibility from them. Dismissal counts, usage flags
 * and timestamps are read from and written to the prefs under the card's auxiliary id, so
 * promoters sharing that id share state.
 */
package com.evvinex.caredroid.careapp.ui.cards.modulepromoter

import android.content.Context
import android.net.Uri
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.utils.DateUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.joda.time.Duration
import org.joda.time.Period

interface ModulePromoter {

    object Criteria {
        const val MAX_DISMISSALS = 3
        /**
         * Two weeks is 1,209,600,000 ms, so a card dismissed ten days ago (864,000,000 ms) is not
         * yet stale.
         */
        val STANDARD_FIRST_USE_DISMISS_RENEWAL_DURATION: Duration =
            Period.weeks(2).toStandardDuration()!!
    }

    val cardOwnerId: String
    val person: Person
    val moduleUri: Uri
    val context: Context
    val sharedPrefs: ModulePromoterPrefs
    val card: CardConfig
    val analyticsProvider: CardConfigAnalyticsProvider

    /**
     * Empty by default, so getOrNull below yields null and stale-usage eligibility is always false
     * unless an implementation overrides this.
     */
    val staleConsiderationWindows: Array<Duration>
        get() = emptyArray()

    suspend fun hasEngagedWithModule(): Boolean

    suspend fun latestEngagedWithModuleAtTimeStamp(): String? = null

    fun build(): CardConfig

    /**
     * Every prefs lookup is keyed by this value.
     */
    val cardKey: String
        get() = card.auxiliaryId

    suspend fun dismissedTooMuch(): Boolean =
        sharedPrefs.dismissedCount(cardKey) >= Criteria.MAX_DISMISSALS

    /**
     * Engagement found here is saved as module used before the result is returned. Later calls
     * therefore read moduleUsed as true and stay ineligible even if no engagement is found then.
     */
    suspend fun isEligibleForFirstUsePromotion(): Boolean =
        withContext(Dispatchers.Default) {
            val dismissedCount = sharedPrefs.dismissedCount(cardKey)
            val moduleUsed = sharedPrefs.moduleUsed(cardKey)
            val usedTheApp = hasEngagedWithModule()
            val lastDismissedAt = sharedPrefs.lastDismissedAtMillis(cardKey)
            val timeDiff = System.currentTimeMillis() - lastDismissedAt
            val stale =
                timeDiff >= Criteria.STANDARD_FIRST_USE_DISMISS_RENEWAL_DURATION.millis

            // mark module used
            if (usedTheApp) {
                sharedPrefs.markModuleUsed(cardKey)
            }

            !moduleUsed && !usedTheApp && !dismissedTooMuch() && stale
        }

    suspend fun isEligibleForStaleUsagePromotion(): Boolean {
        val lastStaleTimestamp = sharedPrefs.lastTimeStampOfStaleModule(cardKey)
        val latestEngagementTS = latestEngagedWithModuleAtTimeStamp()
        // True only when an engagement timestamp exists and differs from the saved one; that
        // timestamp is then stored, so the next call compares against it.
        val staleConsiderationWindowChanged =
            lastStaleTimestamp != latestEngagementTS && latestEngagementTS != null
        val currentStaleConsiderationIndex = sharedPrefs.renewalIndex(cardKey)
        // The stored renewal index picks one window; an index past the end of the array gives null
        // and makes the result false.
        val currentStaleConsiderationWindow =
            staleConsiderationWindows.getOrNull(currentStaleConsiderationIndex)
        val dismissedTooMuch = dismissedTooMuch()
        val dismissedCount = sharedPrefs.dismissedCount(cardKey)
        val lastDismissedAt = sharedPrefs.lastDismissedAtMillis(cardKey)
        val timeDiffInMillis = System.currentTimeMillis() - lastDismissedAt
        val staleConsiderationDiff = currentStaleConsiderationWindow?.millis
        val outOfStaleConsiderationWindow =
            staleConsiderationDiff != null && timeDiffInMillis >= staleConsiderationDiff

        staleConsiderationWindowChanged.takeIf { it && latestEngagementTS != null }
            ?.run {
                sharedPrefs.saveLastTimestampOfStaleModule(
                    cardKey,
                    latestEngagementTS!!
                )
            }

        // Example with a single seven-day window: engagement ten days ago and a last dismissal
        // eight days ago gives true, while a dismissal five days ago gives false.
        return !dismissedTooMuch &&
            currentStaleConsiderationWindow?.let { lastDate ->
                latestEngagementTS?.let(DateUtils::getDateTimeFromTimestamp)
                    ?.plus(lastDate)
                    ?.isBeforeNow
            } == true && outOfStaleConsiderationWindow
    }

}
