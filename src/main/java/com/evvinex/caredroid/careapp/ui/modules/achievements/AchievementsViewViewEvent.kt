/*
 * Defines the events the achievements screen emits. A click carries the tapped achievement and the
 * module callback needed to act on it.
 */
package com.evvinex.caredroid.careapp.ui.modules.achievements

import com.evvinex.caredroid.careapp.model.Achievement
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.talmetec.amalia.core.ViewEvent

sealed class AchievementsViewViewEvent : ViewEvent {
    class AchievementClicked(val moduleCallback: ModuleCallback, val achievement: Achievement) : AchievementsViewViewEvent()
}
