/*
 * Renders the streak statistics inside a card's custom content area. The constructor inflates the
 * stats layout, attached directly into rootView, and looks up the StreakStatsView once.
 * renderViewState then hands a StreakAvailable state's streak to that view and ignores any other
 * state.
 */
package com.evvinex.caredroid.careapp.ui.cards.streaks

import android.view.ViewGroup

import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.ktx.inflate

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.view.StreakStatsView
import com.talmetec.amalia.core.ViewState
import com.talmetec.amalia.ui.BaseViewDelegate

internal class ActiveAdherenceStreakViewDelegate(lifecycleOwner: LifecycleOwner, rootView: ViewGroup) : BaseViewDelegate(lifecycleOwner, rootView) {

    private val streakView: StreakStatsView

    init {
        context.inflate(R.layout.card_adherence_schedule_streak_stats, rootView, true)
        streakView = findViewById(R.id.adherence_streak_stats)
    }

    override fun renderViewState(state: ViewState) {
        when (state) {
            is ActiveAdherenceStreakViewState.StreakAvailable ->
                streakView.setStreak(state.streak)
        }
    }
}
