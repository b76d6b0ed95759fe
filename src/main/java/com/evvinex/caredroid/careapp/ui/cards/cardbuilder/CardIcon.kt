/*
 * Holds an optional icon id and tint id; both are null unless set.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder

data class CardIcon(
    var id: Int? = null,
    var tintId: Int? = null
)
