/*
 * Pairs an adherence Streak with the StreakStatsView refresh state used to render its card.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence.streaks

import com.evvinex.caredroid.careapp.model.Streak
import com.evvinex.caredroid.careapp.ui.view.StreakStatsView

data class AdherenceStreakCardData(
        val streak: Streak,
        val refreshState: StreakStatsView.RefreshState)
