/*
 * Immutable button description holding its type, label and drawable icon resource.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder

import androidx.annotation.DrawableRes

data class CardButton (
    val type: CardButtonType,
    val text: String,
    @DrawableRes val icon: Int
)
