/*
 * Holds the achievements viewer's only view state, which carries one loaded Achievement to the
 * view.
 */
package com.evvinex.caredroid.careapp.ui.modules.achievements

import com.evvinex.caredroid.careapp.model.Achievement
import com.talmetec.amalia.core.ViewState

sealed class AchievementsViewerViewState : ViewState {
    class AchievementLoaded(val achievement: Achievement) : AchievementsViewerViewState()
}
