/*
 * Defines the states the achievements screen renders. The only one is a loaded achievement list,
 * which the delegate sorts before display.
 */
package com.evvinex.caredroid.careapp.ui.modules.achievements

import com.evvinex.caredroid.careapp.model.Achievement
import com.talmetec.amalia.core.ViewState

sealed class AchievementsViewViewState : ViewState {
    class AchievementsLoaded(val achievements: List<Achievement>) : AchievementsViewViewState()
}
