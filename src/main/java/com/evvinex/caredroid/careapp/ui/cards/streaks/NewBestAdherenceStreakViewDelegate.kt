/*
 * Inflates the streak stats layout into the card's custom content area and fills its
 * StreakStatsView from a StreakAvailable state, leaving the view unchanged for any other state.
 */
package com.evvinex.caredroid.careapp.ui.cards.streaks

import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.ktx.inflate
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.view.StreakStatsView
import com.talmetec.amalia.core.ViewState
import com.talmetec.amalia.ui.BaseViewDelegate

class NewBestAdherenceStreakViewDelegate(lifecycleOwner: LifecycleOwner, rootView: ViewGroup) : BaseViewDelegate(lifecycleOwner, rootView) {
    private val streakView: StreakStatsView

    init {
        // Attaching to rootView lets the next findViewById locate the inflated stats view.
        context.inflate(R.layout.card_adherence_schedule_streak_stats, rootView, true)
        streakView = findViewById(R.id.adherence_streak_stats)
    }

    override fun renderViewState(state: ViewState) {
        if (state is NewBestAdherenceStreakViewState.StreakAvailable) {
            streakView.setStreak(state.streak)
        }
    }
}
