/*
 * Routes clicks on the achievement viewer's controls to its view delegate by an integer action
 * code.
 */
package com.evvinex.caredroid.careapp.ui.modules.achievements

import android.view.View

/**
 * delegate is cast to AchievementsViewerViewDelegate in both handled actions, so it must be one.
 */
class ActionClickListener(val action: Int,
                          val delegate: Any) : View.OnClickListener {

    // action 0 closes the viewer, action 1 forwards the call-to-action click
    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                (delegate as AchievementsViewerViewDelegate).exit()
            }
            1 -> {
                (delegate as AchievementsViewerViewDelegate).apply {
                    pushEvent(AchievementsViewerViewEvent.CtaClicked(moduleCallback, achievement))
                }
            }
            else -> throw NullPointerException()
        }
    }
}
