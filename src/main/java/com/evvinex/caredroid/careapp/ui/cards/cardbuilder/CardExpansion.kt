/*
 * Pairs an expansion type with its targets; supports checks targets.cardItems membership.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder

data class CardExpansion(val type: ExpansionType, val targets: ExpansionTargets) {

    fun supports(cardItem: CardItem): Boolean {
        return cardItem in targets.cardItems
    }

}
