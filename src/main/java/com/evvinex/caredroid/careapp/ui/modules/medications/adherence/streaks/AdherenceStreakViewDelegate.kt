/*
 * Renders the adherence streak card from its AdherenceStreakCardData and turns refresh taps into
 * RefreshStreaksClicked events for the presenter. The click listener is set again on every render.
 * When online, the spinner is shown at once, before the presenter pushes its next state.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence.streaks

import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.ui.SimpleCardViewDelegate
import com.evvinex.caredroid.careapp.controller.NetworkController
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardViewItem
import com.evvinex.caredroid.careapp.ui.view.StreakStatsView

class AdherenceStreakViewDelegate(lifecycleOwner: LifecycleOwner, rootView: View) : SimpleCardViewDelegate(
    lifecycleOwner,
    rootView,
    R.layout.card_adherence_schedule_streak_stats
) {

    private lateinit var streakStatsView: StreakStatsView

    override fun onCardRendered(cardItem: CardViewItem) {
        super.onCardRendered(cardItem)

        streakStatsView = findViewById(R.id.adherence_streak_stats)
        streakStatsView.setOnRefreshClickListener(View.OnClickListener {
            val networkController = NetworkController.getInstance()
            // When offline only a toast is shown and no event is pushed, so the presenter's
            // syncRequested is not changed.
            if (networkController.isOnline) {
                streakStatsView.showRefreshButton(StreakStatsView.RefreshState.LOADING)
                pushEvent(AdherenceStreakViewEvent.RefreshStreaksClicked(cardItem.cardConfig))
            } else {
                toast(R.string.error_check_internet)
            }
        })

        // Expects the config's data to be AdherenceStreakCardData, as the presenter builds it; any
        // other type fails the cast.
        val data = cardItem.cardConfig.data as AdherenceStreakCardData
        // setStreak returns the views to their inflated visibility, so the refresh state is shown after it.
        streakStatsView.setStreak(data.streak)
        streakStatsView.showRefreshButton(data.refreshState)
    }
}
