package com.evvinex.caredroid.careapp.ui.cards.cardbuilder

class CardIconBuilder {

    var id: Int? = null
    var tintId: Int? = null

    /**
     * Copies whatever was set, so unset fields stay null in the built icon.
     */
    fun build() = CardIcon(id, tintId)
}
