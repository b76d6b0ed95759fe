/*
 * Keeps the dismissal, expansion and stage state of the dashboard cards in one private
 * SharedPreferences file. Most keys carry a person, user or profile id, so each account on the
 * device keeps its own flags. Every write except clear() uses edit(commit = true), which writes
 * synchronously, so an immediate read sees the new value. Setting a promotion stage also rewrites
 * that promotion's start date. Streak dates are stored as epoch-day ints and only tested for
 * equality with a given day.
 */
package com.evvinex.caredroid.careapp.ui.cards.preferences

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.evvinex.caredroid.ktx.getTomorrowAtMidnightMillis
import com.evvinex.caredroid.CareDroidAuthorities
import com.evvinex.caredroid.ContextHolder
import com.evvinex.caredroid.careapp.events.EventProvider
import com.evvinex.caredroid.careapp.model.RecommendedTracker
import com.evvinex.caredroid.careapp.ui.cards.trackers.recommended.RecommendedTrackerCardDismissEvent
import com.evvinex.caredroid.careapp.utils.DateUtils
import com.evvinex.caredroid.ktx.toEpochDay
import org.joda.time.LocalDate

object CardsPreferences {

    @JvmField
    val cardsPreferences: SharedPreferences = ContextHolder.application.getSharedPreferences(CareDroidAuthorities.createPrefsConst("cards_preferences"), Context.MODE_PRIVATE)!!

    // region Adherence Streaks

    fun shouldExpandAdherenceStreakCard(): Boolean {
        // Defaults to true, so the streak card shows expanded until false has been stored.
        return cardsPreferences.getBoolean("cards_adherence_streak_expansion", true)
    }

    fun setExpandAdherenceStreakCard(expand: Boolean) {
        cardsPreferences.edit(commit = true) {
            putBoolean("cards_adherence_streak_expansion", expand)
        }
    }

    fun hasRecoverAdherenceStreakDate(personId: String, date: LocalDate): Boolean {
        // True only when the stored epoch day equals date's epoch day; a missing key reads as 0.
        return cardsPreferences.getInt("cards_recover_adherence_streak_date_$personId", 0) == date.toEpochDay()
    }

    fun hasActiveAdherenceStreakDate(personId: String, date: LocalDate): Boolean {
        return cardsPreferences.getInt("cards_active_adherence_streak_date_$personId", 0) == date.toEpochDay()
    }

    fun hasNewBestAdherenceStreakDate(personId: String, date: LocalDate): Boolean {
        return cardsPreferences.getInt("cards_new_best_adherence_streak_date_$personId", 0) == date.toEpochDay()
    }

    /**
     * Each person keeps a single date per streak kind, so storing a new day makes the check false
     * for any earlier day.
     */
    fun updateRecoverAdherenceStreakDate(personId: String, date: LocalDate) {
        cardsPreferences.edit(commit = true) {
            putInt("cards_recover_adherence_streak_date_$personId", date.toEpochDay())
        }
    }

    fun updateActiveAdherenceStreakDate(personId: String, date: LocalDate) {
        cardsPreferences.edit(commit = true) {
            putInt("cards_active_adherence_streak_date_$personId", date.toEpochDay())
        }
    }

    fun updateNewBestAdherenceStreakDate(personId: String, date: LocalDate) {
        cardsPreferences.edit(commit = true) {
            putInt("cards_new_best_adherence_streak_date_$personId", date.toEpochDay())
        }
    }

    // endregion

    //region Adherence Progress card

    /**
     * Saves adherence progress card dismissal timestamp.
     */
    fun adherenceProgressDismiss(personId: String) {
        // The timestamp text is stored exactly as DateUtils.getTimestampNow returns it.
        val now = DateUtils.getTimestampNow()
        cardsPreferences.edit(commit = true) {
            putString("cards_adherence_progress_dismiss_$personId", now)
        }
    }

    /**
     * Returns the last time user dismissed the adherence progress card. <br></br>
     * Will return an empty String if it was never dismissed
     */
    fun adherenceProgressDismissTime(personId: String): String {
        // getString is typed String? even with a non-null default, hence the cast; a missing key
        // yields "".
        return cardsPreferences.getString("cards_adherence_progress_dismiss_$personId", "") as String
    }

    //endregion

    //region Referral Program

    fun updateReferralProgram(dismiss: Boolean) {
        cardsPreferences.edit(commit = true) {
            putBoolean("cards_referral_program", dismiss)
        }
    }

    fun isReferralProgramDismissed(): Boolean {
        // Defaults to false, so the card counts as not dismissed until true is stored.
        return cardsPreferences.getBoolean("cards_referral_program", false)
    }

    //endregion

    //region Humana promotion

    fun updateHumanaPromotionStage(userId: Long, stage: Int, noDelay: Boolean = false) {
        cardsPreferences.edit(commit = true) {
            putInt("cards_humana_promotion_stage_$userId", stage)
        }
        // The stage and the start date are written in two separate commits. Stage 1 or lower, or
        // noDelay, stores 0. Any higher stage stores tomorrow at midnight. For example, stage 2
        // with noDelay = false gets tomorrow's midnight, and stage 2 with noDelay = true gets 0.
        updateHumanaPromotionStartDate(userId, if (noDelay || stage <= 1) 0L else getTomorrowAtMidnightMillis())
    }

    fun humanaPromotionStage(userId: Long): Int {
        // Defaults to 1, the stage whose start date is always reset to 0.
        return cardsPreferences.getInt("cards_humana_promotion_stage_$userId", 1)
    }

    fun updateHumanaPromotionStartDate(userId: Long, millis: Long) {
        cardsPreferences.edit(commit = true) {
            putLong("cards_humana_promotion_start_date_$userId", millis)
        }
    }

    fun humanaPromotionStartDate(userId: Long): Long {
        // A result of 0 means the key was never set or the stage was reset.
        return cardsPreferences.getLong("cards_humana_promotion_start_date_$userId", 0L)
    }

    //endregion

    //region Pharmacy promotion

    fun updatePharmacyPromotionStage(userId: Long, stage: Int, noDelay: Boolean = false) {
        cardsPreferences.edit(commit = true) {
            putInt("cards_pharmacy_promotion_stage_$userId", stage)
        }
        // Uses the same rule as the Humana stage: stage 1 or lower, or noDelay, stores 0, and any
        // higher stage stores tomorrow at midnight.
        updatePharmacyPromotionStartDate(userId, if (noDelay || stage <= 1) 0L else getTomorrowAtMidnightMillis())
    }

    fun pharmacyPromotionStage(userId: Long): Int {
        return cardsPreferences.getInt("cards_pharmacy_promotion_stage_$userId", 1)
    }

    fun updatePharmacyPromotionStartDate(userId: Long, millis: Long) {
        cardsPreferences.edit(commit = true) {
            putLong("cards_pharmacy_promotion_start_date_$userId", millis)
        }
    }

    fun pharmacyPromotionStartDate(userId: Long): Long {
        return cardsPreferences.getLong("cards_pharmacy_promotion_start_date_$userId", 0L)
    }

    //endregion

    fun cardsConditionsSetFinished(userId: Long, finished: Boolean) {
        cardsPreferences.edit(commit = true) {
            putBoolean("cardsConditionsFinished_$userId", finished)
        }
    }

    /**
     * Reads false until cardsConditionsSetFinished(userId, true) has been committed.
     */
    fun cardsConditionsFinished(userId: Long) = cardsPreferences.getBoolean("cardsConditionsFinished_$userId", false)

    //region Recommended trackers

    fun updateRecommendedTrackerCardDismissed(profileId: Long, recommendedTracker: RecommendedTracker) {
        // The event is posted before the flag is committed.
        EventProvider.BUS.post(RecommendedTrackerCardDismissEvent)
        // Popular recommendations use a separate key prefix, so the same tracker type keeps one
        // flag as popular and one as not popular. This expression must stay identical to the one
        // in recommendedTrackerCardDismissed.
        val prefKey = if (recommendedTracker.reason.isPopular) "cards_recommended_tracker_popular_" + profileId + "_" + recommendedTracker.type else "cards_recommended_tracker_" + profileId + "_" + recommendedTracker.type
        cardsPreferences.edit(commit = true) {
            putBoolean(prefKey, true)
        }
    }

    fun recommendedTrackerCardDismissed(profileId: Long, recommendedTracker: RecommendedTracker): Boolean {
        val prefKey = if (recommendedTracker.reason.isPopular) "cards_recommended_tracker_popular_" + profileId + "_" + recommendedTracker.type else "cards_recommended_tracker_" + profileId + "_" + recommendedTracker.type
        return cardsPreferences.getBoolean(prefKey, false)
    }

    //endregion

    fun clear() {
        // Removes every key for every id, using the asynchronous apply().
        cardsPreferences.edit { clear() }
    }
}
