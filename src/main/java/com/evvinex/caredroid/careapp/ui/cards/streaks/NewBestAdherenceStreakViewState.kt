/*
 * A single sealed state carries the streak from the presenter's card config to the view.
 */
package com.evvinex.caredroid.careapp.ui.cards.streaks

import com.evvinex.caredroid.careapp.amalia.AmaliaCardViewState
import com.evvinex.caredroid.careapp.model.Streak

sealed class NewBestAdherenceStreakViewState : AmaliaCardViewState() {
    class StreakAvailable(val streak: Streak) : NewBestAdherenceStreakViewState()
}
