package com.evvinex.caredroid.careapp.ui.cards.cardbuilder

data class TransientConfig(var expansion: CardExpansion) {

    /**
     * Id of the group presenter that owns this card, if any.
     */
    var groupOwnerId: String? = null

    /**
     * Switch the expansion type of the card config to its complement.
     */
    fun toggleExpansionType() {
        // Only the type is flipped; the rest of the expansion is copied unchanged into a new
        // value.
        expansion = expansion.copy(type = expansion.type.complement)
    }
}
