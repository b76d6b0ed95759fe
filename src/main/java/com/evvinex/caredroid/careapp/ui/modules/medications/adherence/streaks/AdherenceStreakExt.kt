package com.evvinex.caredroid.careapp.ui.modules.medications.adherence.streaks

import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.Medication
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.Streak
import com.evvinex.caredroid.careapp.ui.cards.preferences.CardsPreferences
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceBucket
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceLoader
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceResolver
import app.util.SharedHelpers
import org.joda.time.DateTime

/**
 * Gets current state for [person] and [today]
 */
internal fun getCurrentState(person: Person, today: DateTime, streak: Streak): State = when {
    // People without a reminder-bearing medication always get NONE; the branches below are checked
    // in order and the first match wins.
    person.hasMedicationWithReminder() -> when {
        // An expired current streak is checked before any count, so it yields BROKEN or NONE even
        // when the count is high.
        streak.currentEndAt != null && streak.isCurrentExpired() -> if (streak.isCurrentBroken(1)) State.BROKEN else State.NONE
        // With a count of 0 or 1 the previous streak decides; for example a current of 1 after a
        // broken previous streak yields BROKEN.
        streak.current <= 1 -> if (streak.isPreviousBroken(2)) State.BROKEN else State.NONE
        isAdherenceDayCompleted(person.localId, today) -> when {
            // Only one past the best counts as a new record; for example best 5 and current 6
            // gives NEW_RECORD, and current 7 gives ACTIVE.
            streak.current == streak.best + 1 -> State.NEW_RECORD
            else -> State.ACTIVE
        }
        else -> State.NONE
    }
    else -> State.NONE
}

/**
 * Checks if this person has a Medication with at least one reminder
 */
fun Person.hasMedicationWithReminder(): Boolean {
    val medicationQueryBuilder = SharedHelpers.queryBuilderChecked(Medication::class.java, "this")
    // Matches only medications whose reminder list column is not null; an empty but non-null list
    // still counts.
    medicationQueryBuilder.where().eq("person_local_id", localId).and().isNotNull("medication_reminders_list")
    val medication = medicationQueryBuilder.queryForFirst()
    return medication != null
}

/**
 * Checks if the person's schedule for [date] has buckets and none of them has remaining actions
 */
fun isAdherenceDayCompleted(personId: Long, date: DateTime): Boolean {
    val adherenceDataLoader: AdherenceLoader = AdherenceLoader(Content.get(), personId, date).perform()
    val adherenceResolver: AdherenceResolver = AdherenceResolver().resolve(adherenceDataLoader)
    val adherenceBuckets: List<AdherenceBucket> = adherenceResolver.getScheduledAdherenceAdapterItems(date.toLocalDate())

    // A day with no buckets is not treated as completed, although all() on an empty list would
    // return true.
    if (adherenceBuckets.isEmpty()) return false

    return adherenceBuckets.all { adherenceBucket ->
        adherenceBucket.hasRemainingActions().not()
    }
}

/**
 * Queries this person's adherence [Streak] object
 */
internal fun Person.queryAdherenceStreak(): Streak? {
    val queryBuilder = SharedHelpers.queryBuilderChecked(Streak::class.java, "this")
    val queryWhere = queryBuilder.where()
    // Only the streak of type "adherence" is read; if several match, queryForFirst returns just
    // one.
    queryWhere.eq("person_local_id", localId).and().eq("type", "adherence")

    // Returns null when the person has no such streak.
    return queryBuilder.queryForFirst()
}

/**
 * Tells if creating a [State.ACTIVE] [Streak] Card is relevant for [person]
 */
internal fun showActiveAdherenceStreakCard(person: Person, today: DateTime, streak: Streak): Boolean =
        (getCurrentState(person, today, streak) == State.ACTIVE &&
                !CardsPreferences.hasActiveAdherenceStreakDate(person.id, today.toLocalDate()))

/**
 * Tells if creating a [State.NEW_RECORD] [Streak] Card is relevant for [person]
 */
internal fun showNewBestAdherenceStreakCard(person: Person, today: DateTime, streak: Streak): Boolean =
        (getCurrentState(person, today, streak) == State.NEW_RECORD &&
                !CardsPreferences.hasNewBestAdherenceStreakDate(person.id, today.toLocalDate()))

/**
 * Tells if creating a [State.BROKEN] [Streak] Card is relevant for [person]
 */
internal fun showRecoverAdherenceStreakCard(person: Person, today: DateTime, streak: Streak): Boolean =
        (getCurrentState(person, today, streak) == State.BROKEN &&
                !CardsPreferences.hasRecoverAdherenceStreakDate(person.id, today.toLocalDate()))
