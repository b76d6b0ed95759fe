/*
 * Holds the states a streak card can render; StreakAvailable, carrying the streak to display, is
 * the only one.
 */
package com.evvinex.caredroid.careapp.ui.cards.streaks

import com.evvinex.caredroid.careapp.model.Streak
import com.talmetec.amalia.core.ViewState

internal sealed class ActiveAdherenceStreakViewState : ViewState {
    class StreakAvailable(val streak: Streak) : ActiveAdherenceStreakViewState()
}
