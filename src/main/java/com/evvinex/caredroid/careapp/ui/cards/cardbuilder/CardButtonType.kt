package com.evvinex.caredroid.careapp.ui.cards.cardbuilder

import com.evvinex.caredroid.careapp.R

// sealed class whose members are singleton objects, each supplying its own colors
sealed class CardButtonType {
    /**
     * Being objects, the button types can be compared with == without any equals override.
     */
    object Primary: CardButtonType() {
        override val borderColor: Int = R.color.colorPrimary
        override val fillColor: Int = R.color.colorPrimary
    }
    object Secondary: CardButtonType() {
        override val borderColor: Int = R.color.colorPrimary
        override val fillColor: Int = R.color.pure_white
    }

    /**
     * These hold color resource ids, not color values, so they must be resolved through resources
     * before use.
     */
    abstract val borderColor: Int
    abstract val fillColor: Int
}
