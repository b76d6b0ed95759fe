/*
 * Builds LayoutTransition objects for cards and for their wrappers. On Oreo and later the platform
 * animators stay, and only the enabled transition types change. Below Oreo both factories go
 * through applyNonCompatibleTransitions. It installs the companion's two ObjectAnimators for
 * CHANGING and DISAPPEARING and leaves only those two types on. The animators are built once and
 * shared by every transition made below Oreo.
 */
package com.evvinex.caredroid.careapp.ui.common.cards

import android.animation.LayoutTransition
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.animation.DecelerateInterpolator
import com.evvinex.caredroid.ktx.disableTransitionTypes
import com.evvinex.caredroid.careapp.utils.PlatformUtils

abstract class CardLayoutTransition {

    companion object {

        private var defaultChange: ObjectAnimator = buildDefaultChangeAnim()
        /**
         * A separate copy, so the DISAPPEARING slot does not hold the same instance as CHANGING.
         */
        private var disappearingChange: ObjectAnimator = defaultChange.clone()

        // Used below Oreo instead of the platform's default change animations
        private fun applyNonCompatibleTransitions(transition: LayoutTransition) {
            transition.setAnimator(LayoutTransition.CHANGING, defaultChange)
            transition.setAnimator(LayoutTransition.DISAPPEARING, disappearingChange)

            val transitionTypes = intArrayOf(LayoutTransition.CHANGING, LayoutTransition.DISAPPEARING)
            // CHANGING is off by default in LayoutTransition, so it must be enabled explicitly.
            transitionTypes.forEach { transition.enableTransitionType(it) }

            transition.disableTransitionTypes(LayoutTransition.APPEARING, LayoutTransition.CHANGE_APPEARING, LayoutTransition.CHANGE_DISAPPEARING)
        }

        private fun buildDefaultChangeAnim(): ObjectAnimator {
            // The target is null and the 0 to 1 values are overwritten. LayoutTransition clones
            // the animator per child and fills in that view's real start and end bounds and scroll
            // offsets.
            return ObjectAnimator.ofPropertyValuesHolder(
                null as Any?, PropertyValuesHolder.ofInt("left", 0, 1), PropertyValuesHolder.ofInt("top", 0, 1),
                PropertyValuesHolder.ofInt("right", 0, 1), PropertyValuesHolder.ofInt("bottom", 0, 1),
                PropertyValuesHolder.ofInt("scrollX", 0, 1), PropertyValuesHolder.ofInt("scrollY", 0, 1)).apply {
                // 100 ms with no delay and a decelerating curve gives a short settle.
                duration = 100
                startDelay = 0
                interpolator = DecelerateInterpolator()
            }
        }

        fun obtainCardTransition(): LayoutTransition {
            return LayoutTransition().apply {
                if (PlatformUtils.hasOreo()) {
                    enableTransitionType(LayoutTransition.CHANGING)
                    // CHANGING is turned on and DISAPPEARING off. APPEARING and the
                    // change-appearing and change-disappearing animations stay at platform
                    // defaults.
                    disableTransitionType(LayoutTransition.DISAPPEARING)
                } else {
                    applyNonCompatibleTransitions(this)
                }
            }
        }

        fun obtainCardWrapperTransition(): LayoutTransition {
            return LayoutTransition().apply {
                if (PlatformUtils.hasOreo()) {
                    enableTransitionType(LayoutTransition.CHANGING)
                    // The wrapper keeps only CHANGING active, so its children appear and disappear
                    // without animation.
                    disableTransitionTypes(LayoutTransition.APPEARING, LayoutTransition.DISAPPEARING, LayoutTransition.CHANGE_APPEARING, LayoutTransition.CHANGE_DISAPPEARING)
                } else {
                    applyNonCompatibleTransitions(this)
                }
            }
        }
    }


}
