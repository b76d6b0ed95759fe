/*
 * Gathers nullable icon and tint ids through setters, then build copies both into a new CardIcon.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder

class CardIconBuilder {

    var id: Int? = null
    var tintId: Int? = null

    @JvmName("id") fun setId(v: Int?) { id = v }
    @JvmName("tintId") fun setTintId(v: Int?) { tintId = v }

    fun build() = CardIcon(id, tintId)
}
