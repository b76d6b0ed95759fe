/*
 * Events the achievement viewer sends to its presenter. CtaClicked carries the module callback and
 * the clicked achievement.
 */
package com.evvinex.caredroid.careapp.ui.modules.achievements

import com.evvinex.caredroid.careapp.model.Achievement
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.talmetec.amalia.core.ViewEvent

sealed class AchievementsViewerViewEvent : ViewEvent {

    class CtaClicked(val moduleCallback: ModuleCallback, val achievement: Achievement) : AchievementsViewerViewEvent()
}
