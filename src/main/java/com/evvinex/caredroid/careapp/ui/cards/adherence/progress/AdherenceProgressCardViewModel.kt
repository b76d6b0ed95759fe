/*
 * Holds the immutable state an adherence progress card shows: whether medications and adherence
 * data exist, the current week's dates, dose counts, remaining figures and whether a chevron
 * appears.
 */
package com.evvinex.caredroid.careapp.ui.cards.adherence.progress

import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceResolver
import com.evvinex.caredroid.careapp.utils.PairCompat
import org.joda.time.LocalDate

/**
 * Being a data class, it compares by value and offers copy, so a new card state can change one
 * field.
 */
data class AdherenceProgressCardViewModel(
        val medicationsAvailable: Boolean,
        val adherenceDataPointsAvailable: Boolean,
        val currentWeek: PairCompat<LocalDate, LocalDate>,
        val weekDosesUntilNowCount: AdherenceResolver.DoseCounts,
        val dayDosesMissed: Int,
        val weekDosesRemaining: Int,
        val weekPercentRemaining: Float,
        val displayChevron: Boolean)
