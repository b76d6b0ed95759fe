/*
 * Central string ids for cards, grouped as promotion cards, widgets, reminders and pharmacy cards,
 * with nested objects for module-specific and time-bucket ids. Every member except
 * recommendedTrackerCardNumbered is a const val, so the ids can be used in when branches and
 * annotations. That function is the only place an id is built at run time. Most top-level values
 * equal their own names. The module ids carry a prefix instead.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder

object CardConfigIds {

    // region Promotion Cards

    // Adhoc First use
    const val FIRST_USE_PROMOTION = "FIRST_USE_PROMOTION"

    /**
     * Ten ids, each made of FIRST_USE_PROMOTION, an underscore and the module name, so each starts
     * with the FIRST_USE_PROMOTION value.
     */
    object FirstUseModules {
        const val CALENDAR = "FIRST_USE_PROMOTION_CALENDAR"
        const val FILES = "FIRST_USE_PROMOTION_FILES"
        const val INSURANCE = "FIRST_USE_PROMOTION_INSURANCE"
        const val MEDICATIONS = "FIRST_USE_PROMOTION_MEDICATIONS"
        const val NOTES = "FIRST_USE_PROMOTION_NOTES"
        const val SURGERIES = "FIRST_USE_PROMOTION_SURGERIES"
        const val JOURNAL = "FIRST_USE_PROMOTION_JOURNAL"
        const val TODOS = "FIRST_USE_PROMOTION_TODOS"
        const val TRACKERS = "FIRST_USE_PROMOTION_TRACKERS"
        const val VACCINATIONS = "FIRST_USE_PROMOTION_VACCINATIONS"
    }

    // Adhoc Stale use
    const val STALE_USE_PROMOTION = "STALE_USE_PROMOTION"

    /**
     * Eight ids, without the surgeries and vaccinations modules found in FirstUseModules. Their
     * prefix is STALE_USAGE_PROMOTION_, so they do not start with the STALE_USE_PROMOTION value,
     * and a prefix match on that value finds none of them.
     */
    object StaleUsageModules {
        const val JOURNAL = "STALE_USAGE_PROMOTION_JOURNAL"
        const val MEDICATIONS = "STALE_USAGE_PROMOTION_MEDICATIONS"
        const val FILES = "STALE_USAGE_PROMOTION_FILES"
        const val TODOS = "STALE_USAGE_PROMOTION_TODOS"
        const val TRACKERS = "STALE_USAGE_PROMOTION_TRACKERS"
        const val INSURANCE = "STALE_USAGE_PROMOTION_INSURANCE"
        const val CALENDAR = "STALE_USAGE_PROMOTION_CALENDAR"
        const val NOTES = "STALE_USAGE_PROMOTION_NOTES"
    }

    // Persistent
    const val COMMUNITY_PROMOTION_CARD = "COMMUNITY_PROMOTION_CARD"
    const val DRUGSTORE_VITAMINS_CARD = "DRUGSTORE_VITAMINS_CARD"
    const val DRUGSTORE_PHARMACY_CARD = "DRUGSTORE_PHARMACY_CARD"
    const val MEDICAL_PROCEDURE_PROMOTION_CARD = "MEDICAL_PROCEDURE_PROMOTION_CARD"
    const val MEDICATION_PROMOTION_CARD = "MEDICATION_PROMOTION_CARD"
    const val REMINDER_PROMOTION_CARD = "REMINDER_PROMOTION_CARD"
    const val REFERRAL_PROGRAM = "REFERRAL_PROGRAM"
    const val TRACKER_PROMOTION_CARD = "TRACKER_PROMOTION_CARD"

    const val PHARMACY_EVVINEX_PROMOTION_CARD = "PHARMACY_EVVINEX_PROMOTION_CARD"
    const val PHARMACY_HUMANA_PROMOTION_CARD = "PHARMACY_HUMANA_PROMOTION_CARD"

    // Transition testing
    const val TRANSITION_TESTING_CARD = "TRANSITION_TESTING_CARD"

    // endregion

    // region Widgets

    // Active
    const val ADHERENCE_PROGRESS = "ADHERENCE_PROGRESS"
    const val CONDITIONS = "CONDITIONS"
    const val MEDICATION_SCAN_STATUS_CARD = "MEDICATION_SCAN_STATUS_CARD"

    // Streaks
    const val STREAKS_ADHERENCE = "STREAKS_ADHERENCE"
    /**
     * Active, new-best and recover ids extend the base STREAKS_ADHERENCE value with a suffix.
     */
    const val STREAKS_ADHERENCE_ACTIVE = "STREAKS_ADHERENCE_ACTIVE"
    const val STREAKS_ADHERENCE_NEW_BEST = "STREAKS_ADHERENCE_NEW_BEST"
    const val STREAKS_ADHERENCE_RECOVER = "STREAKS_ADHERENCE_RECOVER"

    // endregion

    // region Reminders

    // Time buckets
    object Groups {
        /**
         * The group ids end in EARLIER, READY or UPCOMING, the same three suffixes used by the
         * medication adherence and tracker reminder ids below.
         */
        const val TIME_BUCKETS_EARLIER = "TIME_BUCKETS_EARLIER"
        const val TIME_BUCKETS_READY = "TIME_BUCKETS_READY"
        const val TIME_BUCKETS_UPCOMING = "TIME_BUCKETS_UPCOMING"
    }

    // Time. Careful! this ids depends on bucket ids
    const val MEDICATION_ADHERENCE_EARLIER = "MEDICATION_ADHERENCE_EARLIER"
    const val MEDICATION_ADHERENCE_READY = "MEDICATION_ADHERENCE_READY"
    const val MEDICATION_ADHERENCE_UPCOMING = "MEDICATION_ADHERENCE_UPCOMING"
    const val TRACKER_REMINDERS_EARLIER = "TRACKER_REMINDERS_EARLIER"
    const val TRACKER_REMINDERS_READY = "TRACKER_REMINDERS_READY"
    const val TRACKER_REMINDERS_UPCOMING = "TRACKER_REMINDERS_UPCOMING"

    // Users tracker reminder cards
    const val TRACKER_CARD = "TRACKER_CARD"

    // Tracker cards after onboarding
    const val RECOMMENDED_TRACKER_CARD_NUMBERED = "RECOMMENDED_TRACKER_CARD_"

    /**
     * Appends count to the prefix with no range check: 2 gives RECOMMENDED_TRACKER_CARD_2, and -1
     * gives RECOMMENDED_TRACKER_CARD_-1.
     */
    fun recommendedTrackerCardNumbered(count: Int) = "$RECOMMENDED_TRACKER_CARD_NUMBERED$count"

    const val RECENT_TRACKERS = "RECENT_TRACKERS"

    // endregion

    // region Pharmacy
    const val HUMANA_SELF_IDENTIFICATION_CARD = "HUMANA_SELF_IDENTIFICATION_CARD"
    const val PHARMACY_STATUS_CARD = "PHARMACY_STATUS_CARD"
    const val PHARMACY_SUPPORT_CARD = "PHARMACY_SUPPORT_CARD"
    // endregion

    // Flow testing
    const val FLOW_TESTING_CARD = "FLOW_TESTING_CARD"
}
